/*
 * Holds an RTP packet as final header fields plus raw CSRC and payload bytes. Packets come either
 * from Builder, whose setters collect values that build() hands to the private constructor, or
 * from parse, which reads the fixed header, then the CSRC ids, then the rest as payload, and sends
 * them through the same Builder. Sequence numbers live in a 16-bit space of 65536 values, and
 * static helpers step them forward and back.
 */
package media.rtp;

import util.PacketReader;
import util.Preconditions;
import util.Strings;

import math.Arithmetic;

public final class RtpPacket {
    /**
     * Shared zero-length array used as the default csrc and payload, so those fields are never
     * null and need no new array per packet.
     */
    private static final byte[] EMPTY = new byte[0];
    public final byte csrcCount;
    public final boolean hasExtension;
    public final boolean marker;
    public final boolean padding;
    public final byte payloadType;
    public final int sequenceNumber;
    public final long timestamp;
    public final int ssrc;
    /**
     * Contributing source ids as raw bytes, four per id.
     */
    public final byte[] csrc;
    public final byte[] payload;
    public final byte version;

    public static final class Builder {
        private boolean padding;
        private boolean marker;
        private byte payloadType;
        private int sequenceNumber;
        private long timestamp;
        private int ssrc;
        private byte[] csrc = EMPTY;
        private byte[] payload = EMPTY;

        public RtpPacket build() {
            return new RtpPacket(this);
        }

        public Builder setCsrc(byte[] csrc) {
            Preconditions.checkNotNull(csrc);
            this.csrc = csrc;
            return this;
        }

        public Builder setMarker(boolean marker) {
            this.marker = marker;
            return this;
        }

        public Builder setPadding(boolean padding) {
            this.padding = padding;
            return this;
        }

        public Builder setPayload(byte[] payload) {
            Preconditions.checkNotNull(payload);
            this.payload = payload;
            return this;
        }

        public Builder setPayloadType(byte payloadType) {
            this.payloadType = payloadType;
            return this;
        }

        public Builder setSequenceNumber(int sequenceNumber) {
            // Only 0 to 65535 passes the check, and the mask then leaves that value unchanged.
            Preconditions.checkArgument(sequenceNumber >= 0 && sequenceNumber <= 65535);
            this.sequenceNumber = sequenceNumber & '\uffff';
            return this;
        }

        public Builder setSsrc(int ssrc) {
            this.ssrc = ssrc;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }

    private RtpPacket(Builder builder) {
        this.version = 2;
        this.padding = builder.padding;
        this.hasExtension = false;
        this.marker = builder.marker;
        this.payloadType = builder.payloadType;
        this.sequenceNumber = builder.sequenceNumber;
        this.timestamp = builder.timestamp;
        this.ssrc = builder.ssrc;
        this.csrc = builder.csrc;
        // Integer division truncates, so 8 bytes give a count of 2 and 6 bytes give 1.
        this.csrcCount = (byte) (this.csrc.length / 4);
        this.payload = builder.payload;
    }

    public static int nextSequenceNumber(int number) {
        return Arithmetic.mod(number + 1, 65536);
    }

    public static int previousSequenceNumber(int number) {
        // For 0, the value handed to Arithmetic.mod is -1.
        return Arithmetic.mod(number - 1, 65536);
    }

    public static RtpPacket parse(PacketReader reader) {
        // Twelve bytes is the fixed header: 1 flag byte, 1 marker/type byte, 2 for sequence, 4 for
        // timestamp and 4 for ssrc. Short input yields null rather than an exception.
        if (reader.remaining() < 12) {
            return null;
        }
        // First byte: version (2 bits), padding, extension, CSRC count (4 bits)
        int flags = reader.readUnsignedByte();
        // Example: flags 0x90 gives version 2 from the top two bits, padding 0 from bit 5 and a
        // CSRC count of 0 from the low four bits.
        boolean padding = (flags >> 5 & 1) == 1;
        int count = flags & 15;
        byte version = (byte) (flags >> 6);
        if (version != 2) {
            return null;
        }
        flags = reader.readUnsignedByte();
        boolean marker = (flags >> 7 & 1) == 1;
        // Marker is the top bit and payload type the low seven, so 0xE0 gives marker true and type
        // 96.
        byte payloadType = (byte) (flags & 127);
        int seq = reader.readUnsignedShort();
        // The timestamp goes into a long so values above 2^31 stay positive, while ssrc stays a
        // signed int.
        long time = reader.readUnsignedInt();
        int ssrc = reader.readInt();
        byte[] csrc;
        // Input too short for its CSRC ids returns null, as for a short header.
        if (reader.remaining() < count * 4) {
            return null;
        }
        // The count is at most 15, so up to 60 bytes. A count of 0 reuses EMPTY.
        if (count > 0) {
            csrc = new byte[count * 4];
            for (int i = 0; i < count; i++) {
                reader.readBytes(csrc, i * 4, 4);
            }
        } else {
            csrc = EMPTY;
        }
        // Every byte after the CSRC list becomes payload. Input of exactly the header gives a
        // zero-length array.
        byte[] array = new byte[reader.remaining()];
        reader.readBytes(array, 0, reader.remaining());
        return new RtpPacket.Builder()
                .setPadding(padding)
                .setMarker(marker)
                .setPayloadType(payloadType)
                .setSequenceNumber(seq)
                .setTimestamp(time)
                .setSsrc(ssrc)
                .setCsrc(csrc)
                .setPayload(array)
                .build();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object != null) {
            if (RtpPacket.class != object.getClass()) {
                return false;
            }
            RtpPacket packet = (RtpPacket) object;
            // Only these five header fields decide equality. Csrc, payload and padding are
            // ignored, and hashCode mixes the same five fields so the two stay consistent.
            return this.payloadType == packet.payloadType && this.sequenceNumber == packet.sequenceNumber && this.marker == packet.marker && this.timestamp == packet.timestamp && this.ssrc == packet.ssrc;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + this.payloadType;
        result = 31 * result + this.sequenceNumber;
        result = 31 * result + (this.marker ? 1 : 0);
        // Folds the 64-bit timestamp into an int by xoring its high and low halves.
        result = 31 * result + (int) (this.timestamp ^ (this.timestamp >>> 32));
        return (31 * result) + this.ssrc;
    }

    @Override
    public String toString() {
        // The ssrc is printed in hex and the other numbers in decimal.
        return Strings.format(
                "RtpPacket(payloadType=%d, seq=%d, timestamp=%d, ssrc=%x, marker=%b)",
                this.payloadType, this.sequenceNumber, this.timestamp, this.ssrc, this.marker);
    }
}
