window.hexlinkReady = true;
