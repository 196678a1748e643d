// Stand-in for the call-recording library's ProcessingBase: the Bundle keys (a) and call-type values (b) of a recording.
package net.callrec.app;

public abstract class ProcessingBase {

    /** Bundle keys: a() file path, c() limit in minutes (-1 none), d() phone number, e() call type. */
    public static final class a {
        public static final a a = new a();

        public String a() {
            return "file_path";
        }

        public String c() {
            return "limit_minutes";
        }

        public String d() {
            return "phone_number";
        }

        public String e() {
            return "call_type";
        }
    }

    /** Call types: a() incoming, b() outgoing. */
    public static final class b {
        public static final b a = new b();

        public int a() {
            return 1;
        }

        public int b() {
            return 2;
        }
    }
}
