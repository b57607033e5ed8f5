/* Stand-in for the billing SDK's native library libmegjb.so, which CmgameApplication loads at start: empty. */
