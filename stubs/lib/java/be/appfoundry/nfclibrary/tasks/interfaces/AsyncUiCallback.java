// Stand-in replacement for a type of the be.appfoundry nfclibrary, a library that no package
// registry serves. It holds only what this app uses: the three callbacks its anonymous
// implementation overrides.
package be.appfoundry.nfclibrary.tasks.interfaces;

public interface AsyncUiCallback {

    void callbackWithReturnValue(Boolean result);

    void onProgressUpdate(Boolean... booleans);

    void onError(Exception e);
}
