package com.bravoro.blank.system;

import com.google.a.a.g;
import com.google.a.b.ac;
import com.bravoro.blank.system.network.NetworkScanner;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;
import java.util.concurrent.Callable;

public final class HostScanCallable implements Callable {

        final BlankSystem owner;
        final List addresses;

        public HostScanCallable(BlankSystem owner, List addresses) {
            this.owner = owner;
            this.addresses = addresses;
        }

        @Override
        public Object call() throws Exception {
            List list = addresses;
            // One list collects hosts from every part and is the call's result.
            ArrayList<InetAddress> found = new ArrayList<>();
            g.a(list);
            g.a(true);
            // Scan the address list part by part, collecting the hosts found.
            for (Iterator iterator = (list instanceof RandomAccess ? new ac.b_2<>(list) : new ac.a_2<>(list)).iterator(); iterator.hasNext();) {
                List part = (List) iterator.next();
                // Hosts found are appended to found, not returned.
                NetworkScanner.scanAddressRanges(part, found);
            }
            return found;
        }
    }
