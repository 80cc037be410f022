// Binder pool of the main process: hands out the process-messaging binders by code (1 = IMessageInterface).
package com.prirevio.process.aidl;

interface IBinderPool {
    IBinder queryBinder(int binderCode);
}
