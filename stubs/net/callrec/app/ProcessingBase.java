// Stand-in for the call-recording library's ProcessingBase: the Bundle keys (Keys) and call-type values (CallTypes) of a recording.
package net.callrec.app;

public abstract class ProcessingBase {

    /** Bundle keys: the file path, the limit in minutes (-1 none), the phone number, the call type. */
    public static final class Keys {
        public static final Keys INSTANCE = new Keys();

        public String getFilePath() {
            return "file_path";
        }

        public String getLimitMinutes() {
            return "limit_minutes";
        }

        public String getPhoneNumber() {
            return "phone_number";
        }

        public String getCallType() {
            return "call_type";
        }
    }

    /** Call types: incoming, outgoing. */
    public static final class CallTypes {
        public static final CallTypes INSTANCE = new CallTypes();

        public int getIncoming() {
            return 1;
        }

        public int getOutgoing() {
            return 2;
        }
    }
}
