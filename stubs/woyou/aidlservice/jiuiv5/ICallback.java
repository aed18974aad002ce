// Stand-in for the callback interface of the device's built-in printer service
// (woyou.aidlservice.jiuiv5.ICallback, an AIDL interface shipped with the printer device). The app
// passes no callbacks, so only the type is needed.
package woyou.aidlservice.jiuiv5;

import android.os.IInterface;

public interface ICallback extends IInterface {
}
