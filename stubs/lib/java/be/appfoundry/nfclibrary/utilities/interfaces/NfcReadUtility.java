// Stand-in replacement for a type of the be.appfoundry nfclibrary, a library that no package
// registry serves. It holds only what this app uses: the app declares a field of this type and
// calls none of its methods.
package be.appfoundry.nfclibrary.utilities.interfaces;

public interface NfcReadUtility {
}
