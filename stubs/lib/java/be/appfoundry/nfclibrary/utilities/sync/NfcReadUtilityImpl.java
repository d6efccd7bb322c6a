// Stand-in replacement for a type of the be.appfoundry nfclibrary, a library that no package
// registry serves. It holds only what this app uses: the no-argument constructor, called in a
// field initializer, with no side effects.
package be.appfoundry.nfclibrary.utilities.sync;

import be.appfoundry.nfclibrary.utilities.interfaces.NfcReadUtility;

public class NfcReadUtilityImpl implements NfcReadUtility {

    public NfcReadUtilityImpl() {
    }
}
