/* Stand-in for the native libraries serial_port and pos: the build makes libserial_port.so and
   libpos.so from this file so that System.loadLibrary finds them; their Java sides are stubs. */
int bbpos_native_stub;
