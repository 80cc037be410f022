// Declares the framework's android.os.Message as a parcelable for the AIDL interfaces here.
package android.os;

parcelable Message;
