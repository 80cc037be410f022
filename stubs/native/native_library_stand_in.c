/*
 * Stand-in for the phone's native libraries that the app loads with System.loadLibrary (the MSA OAID SDK's
 * msaoaidsec, a device part that is not rebuilt here). The build compiles this empty file into
 * target/native/lib<name>.so for each name it lists, so that loading succeeds on this machine; it holds no
 * native methods.
 */
