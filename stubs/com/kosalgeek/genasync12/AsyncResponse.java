// Stand-in for the genasync12 library (not served by any registry): the callback that
// PostResponseAsyncTask hands the server's answer to.
package com.kosalgeek.genasync12;

public interface AsyncResponse {
    void processFinish(String output);
}
