// Stand-in replacement for a type of the be.appfoundry nfclibrary, a library that no package
// registry serves. It holds only what this app uses: the app declares a field of this type and
// never assigns or calls it.
package be.appfoundry.nfclibrary.tasks.interfaces;

public interface AsyncOperationCallback {
}
