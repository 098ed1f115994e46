// Replacement for the Tencent LBS search SDK (a web service): base of every reply.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
    public int status;
    public String message;
}
