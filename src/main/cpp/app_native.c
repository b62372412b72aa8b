/*
 * The program's native library "app-native", which MainActivity loads when it is constructed
 * (System.loadLibrary("app-native")). The program declares no native method, so the library has
 * nothing to register: it only answers the JVM's load call. The build compiles it for the machine
 * it runs on (target/native), where Robolectric's JVM finds it through java.library.path.
 */
int JNI_OnLoad(void *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return 0x00010006; /* JNI_VERSION_1_6 */
}
