package com.bravoro.blank.system;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.bravoro.blank.system.network.NetworkScanner;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class CandidateScanTask implements Callable {

        final BlankSystem owner;
        final List addresses;

        public CandidateScanTask(BlankSystem owner, List addresses) {
            this.owner = owner;
            this.addresses = addresses;
        }

        @Override
        public Object call() throws Exception {
            List list = addresses;
            // One list collects hosts from every part and is the call's result.
            ArrayList<InetAddress> found = new ArrayList<>();
            Preconditions.checkNotNull(list);
            Preconditions.checkArgument(true);
            // Scan the address list part by part, collecting the hosts found.
            for (Iterator iterator = Lists.partition(list, 128).iterator(); iterator.hasNext();) {
                List part = (List) iterator.next();
                // Hosts found are appended to found, not returned.
                NetworkScanner.scanForHosts(part, found);
            }
            return found;
        }
    }
