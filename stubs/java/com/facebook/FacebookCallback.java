// Stand-in for the Facebook SDK's sign-in callback: not the SDK, only what this app calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
