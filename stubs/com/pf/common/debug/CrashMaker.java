// Stand-in for the outside library com.pf.common: crashes the app on purpose to test crash handling.
package com.pf.common.debug;

import android.os.Process;

public enum CrashMaker {
    JAVA {
        @Override
        public void crash() {
            throw new RuntimeException("Crash made on purpose by CrashMaker.JAVA");
        }
    },
    // A native-style crash: the process gets SIGSEGV.
    C {
        @Override
        public void crash() {
            Process.sendSignal(Process.myPid(), 11);
        }
    };

    public abstract void crash();
}
