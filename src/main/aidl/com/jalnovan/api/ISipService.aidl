package com.jalnovan.api;

/* The SIP service as Login_form binds it. */
interface ISipService {
    void sipStart();
    void sipStop();
    void reAddAllAccounts();
}
