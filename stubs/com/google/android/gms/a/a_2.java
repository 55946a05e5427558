package com.google.android.gms.a;

/**
 * Stand-in for the cast SDK's media description, which no registry serves under this name. It keeps
 * what its builder is given; nothing is sent to a cast device.
 */
public final class a_2 {
    private final String contentId;
    private final int streamType;
    private final String contentType;
    private final b metadata;

    private a_2(a_3 builder) {
        this.contentId = builder.contentId;
        this.streamType = builder.streamType;
        this.contentType = builder.contentType;
        this.metadata = builder.metadata;
    }

    /**
     * Builder of a media description for one content id (the media's address).
     */
    public static final class a_3 {
        private final String contentId;
        private int streamType;
        private String contentType;
        private b metadata;

        public a_3(String contentId) {
            this.contentId = contentId;
        }

        public a_3 a(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public a_3 a(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public a_3 a(b metadata) {
            this.metadata = metadata;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
