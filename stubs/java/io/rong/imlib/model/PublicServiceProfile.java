package io.rong.imlib.model;

/** Stand-in for the RongCloud IM SDK's PublicServiceProfile (not served on Maven Central): a public service account. */
public class PublicServiceProfile {

    private final Conversation.PublicServiceType publicServiceType;
    private final String targetId;
    private final String name;

    public PublicServiceProfile(Conversation.PublicServiceType publicServiceType, String targetId, String name) {
        this.publicServiceType = publicServiceType;
        this.targetId = targetId;
        this.name = name;
    }

    public Conversation.PublicServiceType getPublicServiceType() {
        return publicServiceType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getName() {
        return name;
    }
}
