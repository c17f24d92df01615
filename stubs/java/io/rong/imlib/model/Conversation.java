package io.rong.imlib.model;

import java.util.Locale;

/** Stand-in for the RongCloud IM SDK's Conversation (not served on Maven Central): conversation kinds. */
public class Conversation {

    public enum ConversationType {
        PRIVATE, SYSTEM, APP_PUBLIC_SERVICE, PUBLIC_SERVICE;

        public int getValue() {
            return ordinal() + 1;
        }

        /** Lower-case name, as used in rong:// conversation URIs. */
        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum PublicServiceType {
        APP_PUBLIC_SERVICE, PUBLIC_SERVICE;

        /** The public-service kind whose conversation type has this value, else null. */
        public static PublicServiceType setValue(int value) {
            for (PublicServiceType type : values()) {
                if (ConversationType.valueOf(type.name()).getValue() == value) return type;
            }
            return null;
        }
    }
}
