/*
 * Runs native entry points on new Java threads. startNativeThread creates a NativeCallThread for
 * each request, and that thread picks one of two native overloads by its id.
 */
package com.talratia.sensing;

public final class NativeBridge extends ScannerBase
{
    static final String fixedId = "123456789012345";

    /**
     * Starts a fresh thread on every call and does not wait for it, so the native call runs
     * concurrently with the caller.
     */
    private static void startNativeThread(int id, long argument)
    {
        new NativeCallThread(id, argument).start();
    }

    private static native int b();

    private static native int b(long argument);

    static final class NativeCallThread extends Thread
    {
        /**
         * Set once in the constructor and read only in run.
         */
        private int threadId;
        private long argument;

        NativeCallThread(int id, long argument)
        {
            this.threadId = id;
            this.argument = argument;
        }

        @Override
        public final void run()
        {
            // Id 1 calls the no-argument overload, id 2 passes the stored argument, and any other
            // id is only logged, after which the thread ends.
            switch(threadId)
            {
                case 1:
                    NativeBridge.b();
                    break;

                case 2:
                    NativeBridge.b(argument);
                    break;

                default:
                    Logger.error("unknown java thread id " + threadId);
                    break;
            }

        }
    }

}
