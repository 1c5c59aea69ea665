// Stand-in for the Play services internal client base that DelegateWrapper.accept asks for its
// service; no service behind it, so o() gives null.
package com.google.android.gms.common.internal;

public class a_2 {

    public Object o() {
        return null;
    }
}
