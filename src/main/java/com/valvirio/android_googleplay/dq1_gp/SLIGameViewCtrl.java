/*
 * Interface with three no-argument hooks, init, calc and ctrl, for implementing classes to supply.
 */
package com.valvirio.android_googleplay.dq1_gp;

interface SLIGameViewCtrl {
    void init();
    void calc();
    void ctrl();
}
