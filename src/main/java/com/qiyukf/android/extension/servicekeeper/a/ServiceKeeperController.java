/*
 * Keeps a map from service unique ids to holders of service keepers and routes each request to the
 * keeper for that id. a() fills the map with five factories, two of which build keepers on top of
 * the shared ipcController; each factory passes this controller to the new keeper and calls its
 * a() before returning it. The a and b methods that take a ServiceTick use the tick's c() provider
 * to find the id and delegate to that keeper. b() releases every keeper and then the IPC
 * controller, and c() does nothing. a() must run before any lookup, because the constructors leave
 * the map empty.
 */
package com.qiyukf.android.extension.servicekeeper.a;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qiyukf.android.extension.c.e;
import com.qiyukf.android.extension.servicekeeper.b.c;
import com.qiyukf.android.extension.servicekeeper.c.d_2;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.h_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceKeeperController implements a_2, com.qiyukf.android.extension.servicekeeper.service.ipc.d.a_2 {

  @NonNull
  private Context appContext;
  @NonNull
  private h_2 processInfo;

  /**
   * Filled only through registerService and emptied by a() and b().
   */
  private ConcurrentHashMap<d_2, com.qiyukf.android.extension.f.a_2<com.qiyukf.android.extension.servicekeeper.d.b_2>> keeperMap;

  /**
   * Its factory builds the b_2 object from appContext and processInfo, passes this controller to
   * it and calls its a(); both IPC keepers below take their instance from ipcController.a().
   */
  private final com.qiyukf.android.extension.f.a_2<com.qiyukf.android.extension.servicekeeper.service.ipc.b.a_2>
      ipcController = new com.qiyukf.android.extension.f.a_2<>(
      new com.qiyukf.android.extension.d.a_2<com.qiyukf.android.extension.servicekeeper.service.ipc.b.a_2>() {
        @Override
        public final com.qiyukf.android.extension.servicekeeper.service.ipc.b.a_2 a() {
          com.qiyukf.android.extension.servicekeeper.service.ipc.b.b_2 ipcController =
              new com.qiyukf.android.extension.servicekeeper.service.ipc.b.b_2(appContext,
                  processInfo);
          ipcController.a(ServiceKeeperController.this);
          ipcController.a();
          return ipcController;
        }
      });

  @Override
  public final <ServiceTick extends com.qiyukf.android.extension.servicekeeper.service.b_2> ServiceTick a(@NonNull ServiceTick serviceTick)
      throws com.qiyukf.android.extension.servicekeeper.b.a_2 {
    // The tick's c() supplies a provider whose b() gives the unique id; an id with no registered
    // keeper throws c.
    return getServiceKeeper(serviceTick.c()).a(serviceTick);
  }

  @Override
  public final <ServiceTick extends com.qiyukf.android.extension.servicekeeper.service.b_2> ServiceTick b(@NonNull ServiceTick serviceTick) {
    return getServiceKeeper(serviceTick.c()).b(serviceTick);
  }

  @NonNull
  private <ServiceKeeper extends com.qiyukf.android.extension.servicekeeper.d.b_2> ServiceKeeper getServiceKeeper(
      @NonNull com.qiyukf.android.extension.servicekeeper.c.b_2<ServiceKeeper> serviceKeeperProvider) {
    return this.<ServiceKeeper>getServiceKeeper(serviceKeeperProvider.b());
  }

  @Override
  public void c() {
    // intentionally does nothing
  }

  @Override
  public final void b() {
    if (!com.qiyukf.android.extension.c.a_2.a(this.keeperMap)) {
      // clear all capable holders
      for (Map.Entry<d_2, com.qiyukf.android.extension.f.a_2<com.qiyukf.android.extension.servicekeeper.d.b_2>> entry :
          this.keeperMap.entrySet()) {
        com.qiyukf.android.extension.f.a_2<com.qiyukf.android.extension.servicekeeper.d.b_2> holder = entry.getValue();
        // Each entry has its own try, so a keeper that fails to release is logged and the rest are
        // still released; holders whose c() returns true are skipped.
        try {
          if (!holder.c()) {
            holder.a().b();
          }
        } catch (Throwable e) {
          com.qiyukf.android.extension.g.a_2.a("[ServiceKeeperController]cleanAll, error service unique id type[" + entry.getKey() + "]: ", e);
        }
      }
      // clear map
      this.keeperMap.clear();
    }

    // release the IPC controller
    if (!ipcController.c()) {
      // The IPC controller is released after the keepers built on it, and then b() is called on
      // its holder.
      ipcController.a().b();
      ipcController.b();
    }
  }

  @Override
  public final void a() {
    // Clearing first means a repeated call replaces all entries with new holders rather than
    // keeping the old keepers.
    this.keeperMap.clear();
    registerService(d_2.STARTER_SERVICE_UNIQUE_ID,
        new com.qiyukf.android.extension.d.a_2<com.qiyukf.android.extension.servicekeeper.d.b_2>() {
          @Override
          public final com.qiyukf.android.extension.servicekeeper.service.c.b_2 a() {
            return new com.qiyukf.android.extension.servicekeeper.service.c.b_2();
          }
        });

    registerService(d_2.PROXY_SERVICE_UNIQUE_ID,
        new com.qiyukf.android.extension.d.a_2<com.qiyukf.android.extension.servicekeeper.d.b_2>() {
          @Override
          public final com.qiyukf.android.extension.servicekeeper.d.b_2 a() {
            return new com.qiyukf.android.extension.servicekeeper.service.b.b_2();
          }
        });

    registerService(d_2.OBSERVABLE_SERVICE_UNIQUE_ID,
        new com.qiyukf.android.extension.d.a_2<com.qiyukf.android.extension.servicekeeper.d.b_2>() {
          @Override
          public final com.qiyukf.android.extension.servicekeeper.d.b_2 a() {
            return new com.qiyukf.android.extension.servicekeeper.service.a.b_2();
          }
        });

    registerService(d_2.IPC_OBSERVABLE_SERVICE_UNIQUE_ID,
        new com.qiyukf.android.extension.d.a_2<com.qiyukf.android.extension.servicekeeper.d.b_2>() {

          @Override
          public final com.qiyukf.android.extension.servicekeeper.d.b_2 a() {
            // Asks ipcController for its instance only when this factory runs, not when a()
            // registers it.
            return new com.qiyukf.android.extension.servicekeeper.service.ipc.f.e(ipcController.a());
          }
        });

    registerService(d_2.IPC_LOCK_UNIQUE_ID,
        new com.qiyukf.android.extension.d.a_2<com.qiyukf.android.extension.servicekeeper.d.b_2>() {

          @Override
          public final com.qiyukf.android.extension.servicekeeper.d.b_2 a() {
            return new com.qiyukf.android.extension.servicekeeper.service.ipc.e.d_2(ipcController.a());
          }
        });
  }

  public ServiceKeeperController(@NonNull Context context) {
    // The process name comes from e.a().
    this(context, e.a());
  }

  public ServiceKeeperController(@NonNull Context appContext,
      @NonNull String processName) {
    // The process info is built from the package name, the given process name and the current pid.
    this(appContext, new h_2(appContext.getPackageName(), processName, android.os.Process.myPid()));
  }

  private ServiceKeeperController(@NonNull Context appContext, @NonNull h_2 processInfo) {
    keeperMap = new ConcurrentHashMap<>();
    // Only the application context is kept, not the Context passed in.
    this.appContext = appContext.getApplicationContext();
    this.processInfo = processInfo;
  }

  /**
   * register new ServiceKeeper
   */
  private void registerService(
      @NonNull d_2 serviceUniqueId,
      @NonNull final com.qiyukf.android.extension.d.a_2<com.qiyukf.android.extension.servicekeeper.d.b_2> factory) {
    // put replaces any entry already stored under the same id.
    keeperMap.put(serviceUniqueId,
        new com.qiyukf.android.extension.f.a_2<>(
            new com.qiyukf.android.extension.d.a_2<com.qiyukf.android.extension.servicekeeper.d.b_2>() {
              @Override
              public com.qiyukf.android.extension.servicekeeper.d.b_2 a() {
                // The keeper is created, handed this controller and then has its a() called, so it
                // is set up before any caller gets it.
                com.qiyukf.android.extension.servicekeeper.d.b_2 serviceKeeper = factory.a();
                serviceKeeper.a(ServiceKeeperController.this);
                serviceKeeper.a();
                return serviceKeeper;
              }
            }
        )
    );
  }

  @NonNull
  private <ServiceKeeper extends com.qiyukf.android.extension.servicekeeper.d.b_2> ServiceKeeper getServiceKeeper(
      @NonNull d_2 serviceUniqueId) {
    com.qiyukf.android.extension.a.a.a_2 serviceKeeper = this.keeperMap.get(serviceUniqueId);
    if (serviceKeeper == null) {
      // For example, calling a or b with a tick before a() has run finds an empty map and throws
      // here.
      throw new c(
          "[ServiceKeeperController]getServiceKeeper, ServiceKeeper not found with UniqueId type " + serviceUniqueId);
    }
    // The cast is unchecked, so a keeper of the wrong type only fails where the caller uses it.
    return (ServiceKeeper) serviceKeeper.a();
  }
}
