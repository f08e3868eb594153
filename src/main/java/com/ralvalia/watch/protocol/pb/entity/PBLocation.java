/*
 * Defines two protobuf message types, LocationRequest and LocationResult, that share a session id;
 * each also holds a longitude and latitude pair of doubles, and LocationResult adds an optional
 * float distance. Class initialization parses an embedded schema into a FileDescriptor, takes one
 * Descriptor per message from it, and builds the accessor tables that reflective field access
 * relies on. Each message is immutable once made and records which fields are present in bits of
 * bitField0_. A message is produced either by its Builder (set or merge, then build, which rejects
 * missing required fields) or by PARSER, which reads tags until the input ends. Serialization
 * writes only the present fields in field-number order, followed by any unknown fields kept from
 * parsing.
 */
package com.ralvalia.watch.protocol.pb.entity;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class PBLocation {

    /**
     * Descriptor of LocationRequest, taken from index 0 of the file's message types in the static
     * block; the message, its Builder and hashCode all read it through getDescriptor.
     */
    private static final Descriptors.Descriptor internal_static_LocationRequest_descriptor;

    /**
     * Descriptor of LocationResult, taken from index 1 of the file's message types; it serves
     * LocationResult the way the field above serves LocationRequest.
     */
    private static final Descriptors.Descriptor internal_static_LocationResult_descriptor;

    /**
     * Not final because the anonymous assigner below sets it from inside a callback. It stays null
     * until internalBuildGeneratedFileFrom runs that callback, which is why the static block
     * builds the file before it calls getDescriptor().getMessageTypes().
     */
    private static Descriptors.FileDescriptor descriptor;

    static {

        // Serialized schema that protobuf turns into the FileDescriptor. Field numbers, types and
        // required flags in it must agree with the tag constants, bit checks and isInitialized
        // logic coded in the classes below: reflection and text formatting follow the schema,
        // while the fast parse and write paths follow the hard-coded values.
        String[] descriptorData = {"\n\016Location.proto\"T\n\017LocationRequest\022\022\n" + "\nsession_id\030\001 \002(\005\022\026\n\016last_longitude\030\002 \001(\001\022"
                + "\025\n\rlast_latitude\030\003 \001(\001\"`\n\016LocationResult" + "\022\022\n\nsession_id\030\001 \002(\005\022\021\n\tlongitude\030\002 \002(\001" + "\022\020\n\blatitude\030\003 \002(\001\022\025\n\rlast_distance\030\004 \001("
                + "\002B0\n\"com.ralvalia.watch.protocol.pb.entityB\n" + "PBLocation"};
        // Callback through which the protobuf runtime hands back the built file descriptor;
        // returning null tells it that no extension registry has to be filled in.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                descriptor = root;
                return null;
            }
        };
        // The empty array means this schema imports no other proto files, so it builds without any
        // dependency descriptors.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
        // Index 0 is the first message in the schema. If messages are reordered in the schema,
        // these indexes must change with them, or each class would get the other's descriptor.
        internal_static_LocationRequest_descriptor = getDescriptor().getMessageTypes().get(0);
        // The names are the camel-case field names in field-number order. FieldAccessorTable later
        // finds getX, setX, hasX and clearX by reflection, so renaming an accessor method breaks
        // reflective access even though direct calls still compile.
        internal_static_LocationRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_LocationRequest_descriptor,
                new String[]{"SessionId", "LastLongitude", "LastLatitude"});
        // Index 1 is the second message in the schema; it must stay in step with the schema order,
        // the same as index 0 above.
        internal_static_LocationResult_descriptor = getDescriptor().getMessageTypes().get(1);
        // Four names for LocationResult's four fields, in field-number order; they must match the
        // accessor method names below for the same reflective lookup.
        internal_static_LocationResult_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_LocationResult_descriptor,
                new String[]{"SessionId", "Longitude", "Latitude", "LastDistance"});
    }

    /**
     * Assigned in the static block above and resolved lazily the first time
     * internalGetFieldAccessorTable runs.
     */
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_LocationRequest_fieldAccessorTable;

    private static final GeneratedMessageV3.FieldAccessorTable internal_static_LocationResult_fieldAccessorTable;

    /**
     * Private so the class is never instantiated; it only holds the descriptors and the two
     * message types.
     */
    private PBLocation() {
    }

    /**
     * Returns the file descriptor set during class initialization; it is non-null once static init
     * has finished.
     */
    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Casts to the lite registry so that both overloads share one body.
     */
    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    /**
     * Adds nothing, because the schema declares no extensions.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    /**
     * Read view shared by LocationRequest and its Builder, so a caller can read either one. Each
     * getter returns 0 when its has method is false.
     */
    public interface LocationRequestOrBuilder extends MessageOrBuilder {

        double getLastLatitude();

        double getLastLongitude();

        int getSessionId();

        boolean hasLastLatitude();

        boolean hasLastLongitude();

        boolean hasSessionId();
    }

    /**
     * Read view shared by LocationResult and its Builder. As above, the getters return 0 for
     * fields that are absent, and only the has methods tell an unset field apart from a real zero.
     */
    public interface LocationResultOrBuilder extends MessageOrBuilder {

        float getLastDistance();

        double getLatitude();

        double getLongitude();

        int getSessionId();

        boolean hasLastDistance();

        boolean hasLatitude();

        boolean hasLongitude();

        boolean hasSessionId();
    }

    /**
     * Immutable message carrying a required session id and optional lastLongitude and lastLatitude
     * doubles. Instances come from Builder.build/buildPartial or from PARSER; there are no public
     * setters.
     */
    public static final class LocationRequest extends GeneratedMessageV3 implements LocationRequestOrBuilder {

        /**
         * Tag on the wire is (3 << 3) | 1 = 25, where wire type 1 is a fixed 64-bit value, as the
         * parsing constructor expects.
         */
        public static final int LAST_LATITUDE_FIELD_NUMBER = 3;

        /**
         * Tag on the wire is (2 << 3) | 1 = 17, a fixed 64-bit double.
         */
        public static final int LAST_LONGITUDE_FIELD_NUMBER = 2;

        /**
         * Tag on the wire is (1 << 3) | 0 = 8, a varint.
         */
        public static final int SESSION_ID_FIELD_NUMBER = 1;

        /**
         * Has every field unset (bitField0_ is 0). toBuilder and Builder.mergeFrom test for it by
         * identity to take a shortcut.
         */
        private static final LocationRequest DEFAULT_INSTANCE = new LocationRequest();

        /**
         * Each parse runs the parsing constructor on a new message. parsePartialFrom skips the
         * required-field check, while the parseFrom variants that AbstractParser provides run it
         * and throw InvalidProtocolBufferException when the session id is missing. parser()
         * returns this same instance.
         */
        @Deprecated
        public static final Parser<LocationRequest> PARSER = new AbstractParser<LocationRequest>() {
            public PBLocation.LocationRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new PBLocation.LocationRequest(input, extensionRegistry);
            }
        };

        private static final long serialVersionUID = 0L;

        /**
         * Presence bits: 0x1 is the session id, 0x2 lastLongitude and 0x4 lastLatitude. A value
         * field counts only when its bit is set; for example, 0x5 means the session id and
         * lastLatitude are present and lastLongitude is not.
         */
        private int bitField0_;

        private double lastLatitude_;

        private double lastLongitude_;

        /**
         * Tri-state cache for isInitialized: -1 means not yet checked, 0 means a required field is
         * missing, 1 means complete. Caching is valid only because the message never changes after
         * construction.
         */
        private byte memoizedIsInitialized = -1;

        private int sessionId_;

        /**
         * Used by buildPartial. The superclass takes the builder's unknown fields, and
         * buildPartial then copies the field values and bits in afterwards.
         */
        private LocationRequest(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Leaves all fields at zero with no bits set. It serves as the default instance and as the
         * starting state of the parsing constructor.
         */
        private LocationRequest() {
        }

        public static PBLocation.LocationRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return PBLocation.internal_static_LocationRequest_descriptor;
        }

        /**
         * Since this starts from the default instance, toBuilder returns a fresh, empty Builder.
         */
        public static PBLocation.LocationRequest.Builder newBuilder() {
            return getDefaultInstance().toBuilder();
        }

        /**
         * Copies only the fields that are present in prototype, plus its unknown fields, into a
         * fresh Builder.
         */
        public static PBLocation.LocationRequest.Builder newBuilder(PBLocation.LocationRequest prototype) {
            return getDefaultInstance().toBuilder().mergeFrom(prototype);
        }

        /**
         * Reads a varint length prefix and then exactly that many bytes, so several messages can
         * follow one another on a single stream. It returns null when the stream is already at its
         * end before the prefix.
         */
        public static PBLocation.LocationRequest parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static PBLocation.LocationRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Requires a complete message. The input must hold exactly one encoded message, and a
         * missing session id throws InvalidProtocolBufferException.
         */
        public static PBLocation.LocationRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PBLocation.LocationRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PBLocation.LocationRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PBLocation.LocationRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PBLocation.LocationRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PBLocation.LocationRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Consumes the stream to its end as one message. A plain IOException from the stream comes
         * out as itself rather than wrapped.
         */
        public static PBLocation.LocationRequest parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PBLocation.LocationRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Reads from the coded stream's current position until a tag of 0 or an end-group tag is
         * reached.
         */
        public static PBLocation.LocationRequest parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PBLocation.LocationRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Preferred way to reach the parser; it returns the same object as the deprecated PARSER
         * field.
         */
        public static Parser<LocationRequest> parser() {
            return PARSER;
        }

        /**
         * Two messages are equal when each field has the same presence on both sides and, where
         * present, the same value. Doubles are compared by their bit patterns, so NaN equals NaN
         * while 0.0 and -0.0 differ. Objects of any other type go to the base class comparison.
         */
        public boolean equals(Object obj) {
            boolean same;
            if (obj == this)
                return true;
            if (!(obj instanceof PBLocation.LocationRequest))
                return super.equals(obj);
            PBLocation.LocationRequest other = (PBLocation.LocationRequest) obj;
            // Presence must match first: if only one side has a session id, result is false and
            // stays false, because every later step ANDs with it.
            if (hasSessionId() == other.hasSessionId()) {
                same = true;
            } else {
                same = false;
            }
            boolean result = same;
            if (hasSessionId()) {
                // Values are compared only when the field is present, so unset fields holding
                // stale zeros never take part.
                if (result && getSessionId() == other.getSessionId()) {
                    same = true;
                } else {
                    same = false;
                }
                result = same;
            }
            // Example: both sides have session 7, but only this one has lastLongitude. The
            // presence check fails here, and the later latitude checks keep result false.
            if (result && hasLastLongitude() == other.hasLastLongitude()) {
                same = true;
            } else {
                same = false;
            }
            result = same;
            if (hasLastLongitude()) {
                if (result && Double.doubleToLongBits(getLastLongitude()) == Double.doubleToLongBits(other.getLastLongitude())) {
                    same = true;
                } else {
                    same = false;
                }
                result = same;
            }
            if (result && hasLastLatitude() == other.hasLastLatitude()) {
                same = true;
            } else {
                same = false;
            }
            result = same;
            if (hasLastLatitude()) {
                if (result && Double.doubleToLongBits(getLastLatitude()) == Double.doubleToLongBits(other.getLastLatitude())) {
                    same = true;
                } else {
                    same = false;
                }
                result = same;
            }
            // Unknown fields kept from parsing also have to match, so two messages with equal
            // known fields but different extra bytes are not equal.
            return result && this.unknownFields.equals(other.unknownFields);
        }

        /**
         * Returns 0.0 when the field is unset; call hasLastLatitude to tell unset apart from a
         * real latitude of 0.0.
         */
        public double getLastLatitude() {
            return this.lastLatitude_;
        }

        public double getLastLongitude() {
            return this.lastLongitude_;
        }

        public LocationRequest getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public Parser<LocationRequest> getParserForType() {
            return PARSER;
        }

        /**
         * memoizedSize starts at -1 and is filled on the first call. Example: session 5 with both
         * coordinates gives 2 + 9 + 9 = 20 bytes, that is, a tag byte plus a one-byte varint, then
         * a tag byte plus eight bytes for each double. A negative session id takes a ten-byte
         * varint, which makes that field 11 bytes.
         */
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1)
                return size;
            int serialized = 0;
            if ((this.bitField0_ & 0x1) == 1)
                serialized = 0 + CodedOutputStream.computeInt32Size(1, this.sessionId_);
            if ((this.bitField0_ & 0x2) == 2)
                serialized += CodedOutputStream.computeDoubleSize(2, this.lastLongitude_);
            if ((this.bitField0_ & 0x4) == 4)
                serialized += CodedOutputStream.computeDoubleSize(3, this.lastLatitude_);
            // Includes the unknown fields because writeTo writes them too; the two methods must
            // stay in agreement for writers that prefix the length.
            serialized += this.unknownFields.getSerializedSize();
            this.memoizedSize = serialized;
            return serialized;
        }

        public int getSessionId() {
            return this.sessionId_;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public boolean hasLastLatitude() {
            return ((this.bitField0_ & 0x4) == 4);
        }

        public boolean hasLastLongitude() {
            return ((this.bitField0_ & 0x2) == 2);
        }

        public boolean hasSessionId() {
            return ((this.bitField0_ & 0x1) == 1);
        }

        /**
         * The result is cached in memoizedHashCode, where 0 means not computed, so a hash that
         * happens to come out as 0 is recomputed on every call. Example with only session 7 set
         * and descriptor hash D: n = ((D + 779) * 37 + 1) * 53 + 7, then n * 29 + the
         * unknown-field hash. Int overflow simply wraps around.
         */
        public int hashCode() {
            int n = this.memoizedHashCode;
            if (n != 0)
                return n;
            // Starting from the descriptor's hash keeps a LocationResult whose fields hold the
            // same values from landing on the same hash.
            n = getDescriptor().hashCode() + 779;
            if (hasSessionId())
                n = (n * 37 + 1) * 53 + getSessionId();
            if (hasLastLongitude())
                n = (n * 37 + 2) * 53 + Internal.hashLong(Double.doubleToLongBits(getLastLongitude()));
            if (hasLastLatitude())
                n = (n * 37 + 3) * 53 + Internal.hashLong(Double.doubleToLongBits(getLastLatitude()));
            n = n * 29 + this.unknownFields.hashCode();
            this.memoizedHashCode = n;
            return n;
        }

        /**
         * Resolves the reflective accessors on first use and returns the same table afterwards.
         */
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return PBLocation.internal_static_LocationRequest_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(PBLocation.LocationRequest.class, PBLocation.LocationRequest.Builder.class);
        }

        /**
         * Only the session id is required; the two coordinates are optional. Once checked, the
         * answer is cached in memoizedIsInitialized.
         */
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1)
                return true;
            if (isInitialized == 0)
                return false;
            if (!hasSessionId()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        public LocationRequest.Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Creates a builder that reports its changes to the given parent builder.
         */
        public LocationRequest.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new LocationRequest.Builder(parent);
        }

        /**
         * The default instance gets an empty Builder without a merge. Any other message is copied
         * into a new Builder, so editing that Builder never touches this immutable message.
         */
        public LocationRequest.Builder toBuilder() {
            return (this == DEFAULT_INSTANCE) ? new LocationRequest.Builder() : (new LocationRequest.Builder()).mergeFrom(this);
        }

        /**
         * Writes in ascending field number and then the unknown fields, matching the order of
         * getSerializedSize. Unset fields are skipped entirely, not written as zero.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 0x1) == 1)
                output.writeInt32(1, this.sessionId_);
            if ((this.bitField0_ & 0x2) == 2)
                output.writeDouble(2, this.lastLongitude_);
            if ((this.bitField0_ & 0x4) == 4)
                output.writeDouble(3, this.lastLatitude_);
            this.unknownFields.writeTo(output);
        }

        /**
         * Starts empty and reads tags until the end. Tag 8 is (1 << 3) | 0 (varint), 17 is (2 <<
         * 3) | 1 and 25 is (3 << 3) | 1 (fixed64). A known field number arriving with another wire
         * type, such as field 1 as tag 9, takes the default branch and is kept as unknown. If a
         * field appears twice, the last value wins.
         */
        private LocationRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            // Throws NullPointerException at once when the registry is null, before any bytes are
            // read.
            extensionRegistry.getClass();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            try {
                while (!done) {
                    // readTag returns 0 at the end of the input, which ends the loop through case
                    // 0.
                    int tag = input.readTag();
                    switch (tag) {
                        default:
                            // Stores fields this message does not know into unknownFields, so a
                            // message parsed and then written out again still carries them.
                            if (parseUnknownField(input, unknownFields, extensionRegistry, tag))
                                continue;
                            // a field that cannot be read ends the message like the end tag
                        case 0:
                            done = true;
                            continue;
                        case 8:
                            this.bitField0_ |= 0x1;
                            this.sessionId_ = input.readInt32();
                            continue;
                        case 17:
                            this.bitField0_ |= 0x2;
                            this.lastLongitude_ = input.readDouble();
                            continue;
                        case 25:
                            this.bitField0_ |= 0x4;
                            this.lastLatitude_ = input.readDouble();
                            continue;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the fields read so far, so callers such as Builder.mergeFrom can
                // recover a partial message from the exception.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Any other read error is wrapped so that the constructor throws only
                // InvalidProtocolBufferException, with the partial message attached as well.
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure alike, so the unknown fields gathered before an
                // error are present on the unfinished message too.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Mutable counterpart of LocationRequest, with the same fields and the same presence-bit
         * layout. A caller sets or merges values and then calls build or buildPartial, which copy
         * them into a new immutable message.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<LocationRequest.Builder> implements PBLocation.LocationRequestOrBuilder {

            /**
             * Same bit layout as the message: 0x1 is the session id, 0x2 lastLongitude and 0x4
             * lastLatitude.
             */
            private int bitField0_;

            private double lastLatitude_;

            private double lastLongitude_;

            private int sessionId_;

            /**
             * Private; callers obtain builders through newBuilder or toBuilder.
             */
            private Builder() {
                maybeForceBuilderInitialization();
            }

            /**
             * Used when this builder is nested inside a parent builder, so that onChanged can
             * notify the parent.
             */
            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return PBLocation.internal_static_LocationRequest_descriptor;
            }

            public LocationRequest.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            /**
             * Throws the unchecked UninitializedMessageException when the session id has not been
             * set. Use buildPartial to get an incomplete message without the check.
             */
            public PBLocation.LocationRequest build() {
                PBLocation.LocationRequest result = buildPartial();
                if (!result.isInitialized())
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                return result;
            }

            /**
             * Copies only the fields whose bits are set, together with those bits. Values are
             * primitives, so later changes to this builder do not reach the returned message, and
             * the builder stays usable.
             */
            public PBLocation.LocationRequest buildPartial() {
                PBLocation.LocationRequest result = new PBLocation.LocationRequest(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 0x1) == 1) {
                    result.sessionId_ = this.sessionId_;
                    to_bitField0_ |= 0x1;
                }
                if ((from_bitField0_ & 0x2) == 2) {
                    result.lastLongitude_ = this.lastLongitude_;
                    to_bitField0_ |= 0x2;
                }
                if ((from_bitField0_ & 0x4) == 4) {
                    result.lastLatitude_ = this.lastLatitude_;
                    to_bitField0_ |= 0x4;
                }
                // The result's bits are rebuilt from scratch, so a field that is unset here stays
                // unset in the message even if the value slot holds something.
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            /**
             * super.clear drops any unknown fields. Each mask clears one bit: 0xFFFFFFFE clears
             * 0x1, 0xFFFFFFFD clears 0x2 and 0xFFFFFFFB clears 0x4, which leaves the builder equal
             * to a new one.
             */
            public LocationRequest.Builder clear() {
                super.clear();
                this.sessionId_ = 0;
                this.bitField0_ &= 0xFFFFFFFE;
                this.lastLongitude_ = 0.0D;
                this.bitField0_ &= 0xFFFFFFFD;
                this.lastLatitude_ = 0.0D;
                this.bitField0_ &= 0xFFFFFFFB;
                return this;
            }

            public LocationRequest.Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            /**
             * Resets the value to 0.0 and clears bit 0x4, so hasLastLatitude turns false and the
             * field is no longer written.
             */
            public LocationRequest.Builder clearLastLatitude() {
                this.bitField0_ &= 0xFFFFFFFB;
                this.lastLatitude_ = 0.0D;
                onChanged();
                return this;
            }

            /**
             * Clears bit 0x2 and zeroes lastLongitude; onChanged lets a parent builder see the
             * change.
             */
            public LocationRequest.Builder clearLastLongitude() {
                this.bitField0_ &= 0xFFFFFFFD;
                this.lastLongitude_ = 0.0D;
                onChanged();
                return this;
            }

            public LocationRequest.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            /**
             * Clears the only required field, so build will throw until setSessionId is called
             * again.
             */
            public LocationRequest.Builder clearSessionId() {
                this.bitField0_ &= 0xFFFFFFFE;
                this.sessionId_ = 0;
                onChanged();
                return this;
            }

            public LocationRequest.Builder clone() {
                return super.clone();
            }

            public LocationRequest getDefaultInstanceForType() {
                return PBLocation.LocationRequest.getDefaultInstance();
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return PBLocation.internal_static_LocationRequest_descriptor;
            }

            public double getLastLatitude() {
                return this.lastLatitude_;
            }

            public double getLastLongitude() {
                return this.lastLongitude_;
            }

            public int getSessionId() {
                return this.sessionId_;
            }

            public boolean hasLastLatitude() {
                return ((this.bitField0_ & 0x4) == 4);
            }

            public boolean hasLastLongitude() {
                return ((this.bitField0_ & 0x2) == 2);
            }

            public boolean hasSessionId() {
                return ((this.bitField0_ & 0x1) == 1);
            }

            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return PBLocation.internal_static_LocationRequest_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(PBLocation.LocationRequest.class, PBLocation.LocationRequest.Builder.class);
            }

            /**
             * Not cached, unlike the message version, because the builder can still change between
             * calls.
             */
            public final boolean isInitialized() {
                return hasSessionId();
            }

            /**
             * A LocationRequest takes the typed fast path below; any other message goes to the
             * base class's reflective merge, which works from the descriptors.
             */
            public LocationRequest.Builder mergeFrom(Message other) {
                if (other instanceof PBLocation.LocationRequest)
                    return mergeFrom((PBLocation.LocationRequest) other);
                super.mergeFrom(other);
                return this;
            }

            /**
             * Present fields in other overwrite this builder's values, and absent ones leave them
             * alone. Example: a builder holding session 3 and lastLongitude 1.5, merged with a
             * message holding only session 9, ends with session 9 and lastLongitude 1.5. Unknown
             * fields are merged in as well.
             */
            public LocationRequest.Builder mergeFrom(PBLocation.LocationRequest other) {
                if (other == PBLocation.LocationRequest.getDefaultInstance())
                    return this;
                if (other.hasSessionId())
                    setSessionId(other.getSessionId());
                if (other.hasLastLongitude())
                    setLastLongitude(other.getLastLongitude());
                if (other.hasLastLatitude())
                    setLastLatitude(other.getLastLatitude());
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            /**
             * Parses without the required-field check. On failure, the fields read before the
             * error are merged in the finally block before the underlying IOException is rethrown,
             * so the builder keeps those partial fields.
             */
            public LocationRequest.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                PBLocation.LocationRequest parsedMessage = null;
                try {
                    parsedMessage = PBLocation.LocationRequest.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (PBLocation.LocationRequest) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null)
                        mergeFrom(parsedMessage);
                }
                return this;
            }

            public final LocationRequest.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

            public LocationRequest.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            /**
             * Sets the bit even for 0.0, so a zero set on purpose counts as present and is
             * written, unlike a cleared field.
             */
            public LocationRequest.Builder setLastLatitude(double value) {
                this.bitField0_ |= 0x4;
                this.lastLatitude_ = value;
                onChanged();
                return this;
            }

            public LocationRequest.Builder setLastLongitude(double value) {
                this.bitField0_ |= 0x2;
                this.lastLongitude_ = value;
                onChanged();
                return this;
            }

            public LocationRequest.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            public final LocationRequest.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            /**
             * Any int is accepted. A negative session id costs a ten-byte varint on the wire.
             */
            public LocationRequest.Builder setSessionId(int value) {
                this.bitField0_ |= 0x1;
                this.sessionId_ = value;
                onChanged();
                return this;
            }

            private void maybeForceBuilderInitialization() {
                if (PBLocation.LocationRequest.alwaysUseFieldBuilders);
            }
        }
    }

    /**
     * Immutable message with a required session id, longitude and latitude and an optional
     * lastDistance float. It is built and parsed the same way as LocationRequest.
     */
    public static final class LocationResult extends GeneratedMessageV3 implements LocationResultOrBuilder {

        /**
         * Tag on the wire is (4 << 3) | 5 = 37, where wire type 5 is a fixed 32-bit value, used
         * here for a float.
         */
        public static final int LAST_DISTANCE_FIELD_NUMBER = 4;

        public static final int LATITUDE_FIELD_NUMBER = 3;

        public static final int LONGITUDE_FIELD_NUMBER = 2;

        public static final int SESSION_ID_FIELD_NUMBER = 1;

        /**
         * Default instance with all four bits clear; isInitialized therefore reports it as
         * incomplete.
         */
        private static final LocationResult DEFAULT_INSTANCE = new LocationResult();

        /**
         * Same contract as the request parser: parseFrom rejects a message missing any of the
         * session id, longitude or latitude, while parsePartialFrom accepts it.
         */
        @Deprecated
        public static final Parser<LocationResult> PARSER = new AbstractParser<LocationResult>() {
            public PBLocation.LocationResult parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new PBLocation.LocationResult(input, extensionRegistry);
            }
        };

        private static final long serialVersionUID = 0L;

        /**
         * Presence bits: 0x1 is the session id, 0x2 longitude, 0x4 latitude and 0x8 lastDistance.
         */
        private int bitField0_;

        /**
         * Single-precision value, so it takes four bytes on the wire and carries fewer significant
         * digits than the coordinates.
         */
        private float lastDistance_;

        private double latitude_;

        private double longitude_;

        /**
         * Tri-state cache for isInitialized, with the same meaning as in LocationRequest.
         */
        private byte memoizedIsInitialized = -1;

        private int sessionId_;

        private LocationResult(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private LocationResult() {
        }

        public static PBLocation.LocationResult getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return PBLocation.internal_static_LocationResult_descriptor;
        }

        public static PBLocation.LocationResult.Builder newBuilder() {
            return getDefaultInstance().toBuilder();
        }

        public static PBLocation.LocationResult.Builder newBuilder(PBLocation.LocationResult prototype) {
            return getDefaultInstance().toBuilder().mergeFrom(prototype);
        }

        public static PBLocation.LocationResult parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static PBLocation.LocationResult parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static PBLocation.LocationResult parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PBLocation.LocationResult parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PBLocation.LocationResult parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PBLocation.LocationResult parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PBLocation.LocationResult parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PBLocation.LocationResult parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PBLocation.LocationResult parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PBLocation.LocationResult parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static PBLocation.LocationResult parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PBLocation.LocationResult parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Parser<LocationResult> parser() {
            return PARSER;
        }

        /**
         * Compares the four fields by presence and value in field-number order; the float is
         * compared through floatToIntBits, so NaN equals NaN and 0.0f differs from -0.0f.
         */
        public boolean equals(Object obj) {
            boolean same;
            if (obj == this)
                return true;
            if (!(obj instanceof PBLocation.LocationResult))
                return super.equals(obj);
            PBLocation.LocationResult other = (PBLocation.LocationResult) obj;
            if (hasSessionId() == other.hasSessionId()) {
                same = true;
            } else {
                same = false;
            }
            boolean result = same;
            if (hasSessionId()) {
                if (result && getSessionId() == other.getSessionId()) {
                    same = true;
                } else {
                    same = false;
                }
                result = same;
            }
            if (result && hasLongitude() == other.hasLongitude()) {
                same = true;
            } else {
                same = false;
            }
            result = same;
            if (hasLongitude()) {
                if (result && Double.doubleToLongBits(getLongitude()) == Double.doubleToLongBits(other.getLongitude())) {
                    same = true;
                } else {
                    same = false;
                }
                result = same;
            }
            if (result && hasLatitude() == other.hasLatitude()) {
                same = true;
            } else {
                same = false;
            }
            result = same;
            if (hasLatitude()) {
                if (result && Double.doubleToLongBits(getLatitude()) == Double.doubleToLongBits(other.getLatitude())) {
                    same = true;
                } else {
                    same = false;
                }
                result = same;
            }
            // The distance is optional, so presence must still match: a result with a distance
            // never equals one without it, even when all other fields agree.
            if (result && hasLastDistance() == other.hasLastDistance()) {
                same = true;
            } else {
                same = false;
            }
            result = same;
            if (hasLastDistance()) {
                if (result && Float.floatToIntBits(getLastDistance()) == Float.floatToIntBits(other.getLastDistance())) {
                    same = true;
                } else {
                    same = false;
                }
                result = same;
            }
            return result && this.unknownFields.equals(other.unknownFields);
        }

        /**
         * Returns 0.0f when no distance was set; call hasLastDistance to tell the two cases apart.
         */
        public float getLastDistance() {
            return this.lastDistance_;
        }

        public double getLatitude() {
            return this.latitude_;
        }

        public double getLongitude() {
            return this.longitude_;
        }

        public LocationResult getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public Parser<LocationResult> getParserForType() {
            return PARSER;
        }

        /**
         * Example with all four fields set and session 5: 2 + 9 + 9 + 5 = 25 bytes, the float
         * field being one tag byte plus four bytes. The result is cached in memoizedSize.
         */
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1)
                return size;
            int serialized = 0;
            if ((this.bitField0_ & 0x1) == 1)
                serialized = 0 + CodedOutputStream.computeInt32Size(1, this.sessionId_);
            if ((this.bitField0_ & 0x2) == 2)
                serialized += CodedOutputStream.computeDoubleSize(2, this.longitude_);
            if ((this.bitField0_ & 0x4) == 4)
                serialized += CodedOutputStream.computeDoubleSize(3, this.latitude_);
            if ((this.bitField0_ & 0x8) == 8)
                serialized += CodedOutputStream.computeFloatSize(4, this.lastDistance_);
            serialized += this.unknownFields.getSerializedSize();
            this.memoizedSize = serialized;
            return serialized;
        }

        public int getSessionId() {
            return this.sessionId_;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        public boolean hasLastDistance() {
            return ((this.bitField0_ & 0x8) == 8);
        }

        public boolean hasLatitude() {
            return ((this.bitField0_ & 0x4) == 4);
        }

        public boolean hasLongitude() {
            return ((this.bitField0_ & 0x2) == 2);
        }

        public boolean hasSessionId() {
            return ((this.bitField0_ & 0x1) == 1);
        }

        /**
         * Same scheme as the request hash, but with field numbers 1 to 4. The float's bit pattern
         * is added directly, without hashLong, because it already fits in an int.
         */
        public int hashCode() {
            int n = this.memoizedHashCode;
            if (n != 0)
                return n;
            n = getDescriptor().hashCode() + 779;
            if (hasSessionId())
                n = (n * 37 + 1) * 53 + getSessionId();
            if (hasLongitude())
                n = (n * 37 + 2) * 53 + Internal.hashLong(Double.doubleToLongBits(getLongitude()));
            if (hasLatitude())
                n = (n * 37 + 3) * 53 + Internal.hashLong(Double.doubleToLongBits(getLatitude()));
            if (hasLastDistance())
                n = (n * 37 + 4) * 53 + Float.floatToIntBits(getLastDistance());
            n = n * 29 + this.unknownFields.hashCode();
            this.memoizedHashCode = n;
            return n;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return PBLocation.internal_static_LocationResult_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(PBLocation.LocationResult.class, PBLocation.LocationResult.Builder.class);
        }

        /**
         * Checks the session id, then longitude, then latitude; the first one missing caches 0 and
         * returns false. lastDistance is not required.
         */
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1)
                return true;
            if (isInitialized == 0)
                return false;
            if (!hasSessionId()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasLongitude()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!hasLatitude()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        public LocationResult.Builder newBuilderForType() {
            return newBuilder();
        }

        public LocationResult.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new LocationResult.Builder(parent);
        }

        /**
         * Same shortcut as the request: the default instance yields an empty Builder and any other
         * instance yields a copy.
         */
        public LocationResult.Builder toBuilder() {
            return (this == DEFAULT_INSTANCE) ? new LocationResult.Builder() : (new LocationResult.Builder()).mergeFrom(this);
        }

        /**
         * Writes the present fields in order 1 to 4 and then the unknown fields, matching
         * getSerializedSize byte for byte.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 0x1) == 1)
                output.writeInt32(1, this.sessionId_);
            if ((this.bitField0_ & 0x2) == 2)
                output.writeDouble(2, this.longitude_);
            if ((this.bitField0_ & 0x4) == 4)
                output.writeDouble(3, this.latitude_);
            if ((this.bitField0_ & 0x8) == 8)
                output.writeFloat(4, this.lastDistance_);
            this.unknownFields.writeTo(output);
        }

        /**
         * Same loop as the request's parsing constructor, plus tag 37 for the float field. A
         * distance sent with another wire type is kept as an unknown field.
         */
        private LocationResult(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            extensionRegistry.getClass();
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        default:
                            if (parseUnknownField(input, unknownFields, extensionRegistry, tag))
                                continue;
                            // a field that cannot be read ends the message like the end tag
                        case 0:
                            done = true;
                            continue;
                        case 8:
                            this.bitField0_ |= 0x1;
                            this.sessionId_ = input.readInt32();
                            continue;
                        case 17:
                            this.bitField0_ |= 0x2;
                            this.longitude_ = input.readDouble();
                            continue;
                        case 25:
                            this.bitField0_ |= 0x4;
                            this.latitude_ = input.readDouble();
                            continue;
                        case 37:
                            this.bitField0_ |= 0x8;
                            this.lastDistance_ = input.readFloat();
                            continue;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partial message rides on the exception so the builder's mergeFrom can keep
                // the fields read so far.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                // Set in finally so that even a failed parse leaves the unknown fields on the
                // partial message.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Mutable counterpart of LocationResult, using the four-bit layout and the same build,
         * clear and merge rules as the request Builder.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<LocationResult.Builder> implements PBLocation.LocationResultOrBuilder {

            private int bitField0_;

            private float lastDistance_;

            private double latitude_;

            private double longitude_;

            private int sessionId_;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return PBLocation.internal_static_LocationResult_descriptor;
            }

            public LocationResult.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            /**
             * Throws UninitializedMessageException when any of the three required fields is
             * missing; for example, a builder with only the session id and longitude set fails
             * here.
             */
            public PBLocation.LocationResult build() {
                PBLocation.LocationResult result = buildPartial();
                if (!result.isInitialized())
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                return result;
            }

            /**
             * Copies each field whose bit is set, together with that bit, including lastDistance
             * under 0x8.
             */
            public PBLocation.LocationResult buildPartial() {
                PBLocation.LocationResult result = new PBLocation.LocationResult(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 0x1) == 1) {
                    result.sessionId_ = this.sessionId_;
                    to_bitField0_ |= 0x1;
                }
                if ((from_bitField0_ & 0x2) == 2) {
                    result.longitude_ = this.longitude_;
                    to_bitField0_ |= 0x2;
                }
                if ((from_bitField0_ & 0x4) == 4) {
                    result.latitude_ = this.latitude_;
                    to_bitField0_ |= 0x4;
                }
                if ((from_bitField0_ & 0x8) == 8) {
                    result.lastDistance_ = this.lastDistance_;
                    to_bitField0_ |= 0x8;
                }
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            /**
             * The last mask, 0xFFFFFFF7, clears the distance bit 0x8; super.clear drops any
             * unknown fields.
             */
            public LocationResult.Builder clear() {
                super.clear();
                this.sessionId_ = 0;
                this.bitField0_ &= 0xFFFFFFFE;
                this.longitude_ = 0.0D;
                this.bitField0_ &= 0xFFFFFFFD;
                this.latitude_ = 0.0D;
                this.bitField0_ &= 0xFFFFFFFB;
                this.lastDistance_ = 0.0F;
                this.bitField0_ &= 0xFFFFFFF7;
                return this;
            }

            public LocationResult.Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            /**
             * Clears bit 0x8 and zeroes the distance; build still succeeds afterwards because the
             * distance is optional.
             */
            public LocationResult.Builder clearLastDistance() {
                this.bitField0_ &= 0xFFFFFFF7;
                this.lastDistance_ = 0.0F;
                onChanged();
                return this;
            }

            /**
             * Clears a required field, so build fails until setLatitude is called again.
             */
            public LocationResult.Builder clearLatitude() {
                this.bitField0_ &= 0xFFFFFFFB;
                this.latitude_ = 0.0D;
                onChanged();
                return this;
            }

            /**
             * Clears a required field, so build fails until setLongitude is called again.
             */
            public LocationResult.Builder clearLongitude() {
                this.bitField0_ &= 0xFFFFFFFD;
                this.longitude_ = 0.0D;
                onChanged();
                return this;
            }

            public LocationResult.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            /**
             * Clears the session id bit; isInitialized and build then report the message as
             * incomplete.
             */
            public LocationResult.Builder clearSessionId() {
                this.bitField0_ &= 0xFFFFFFFE;
                this.sessionId_ = 0;
                onChanged();
                return this;
            }

            public LocationResult.Builder clone() {
                return super.clone();
            }

            public LocationResult getDefaultInstanceForType() {
                return PBLocation.LocationResult.getDefaultInstance();
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return PBLocation.internal_static_LocationResult_descriptor;
            }

            public float getLastDistance() {
                return this.lastDistance_;
            }

            public double getLatitude() {
                return this.latitude_;
            }

            public double getLongitude() {
                return this.longitude_;
            }

            public int getSessionId() {
                return this.sessionId_;
            }

            public boolean hasLastDistance() {
                return ((this.bitField0_ & 0x8) == 8);
            }

            public boolean hasLatitude() {
                return ((this.bitField0_ & 0x4) == 4);
            }

            public boolean hasLongitude() {
                return ((this.bitField0_ & 0x2) == 2);
            }

            public boolean hasSessionId() {
                return ((this.bitField0_ & 0x1) == 1);
            }

            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return PBLocation.internal_static_LocationResult_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(PBLocation.LocationResult.class, PBLocation.LocationResult.Builder.class);
            }

            /**
             * Checks the same three required fields as the message but without caching, since the
             * builder can still change.
             */
            public final boolean isInitialized() {
                if (!hasSessionId())
                    return false;
                if (!hasLongitude())
                    return false;
                if (!hasLatitude())
                    return false;
                return true;
            }

            public LocationResult.Builder mergeFrom(Message other) {
                if (other instanceof PBLocation.LocationResult)
                    return mergeFrom((PBLocation.LocationResult) other);
                super.mergeFrom(other);
                return this;
            }

            /**
             * Present fields in other overwrite this builder's values and absent ones are kept.
             * Example: merging a result that holds only lastDistance 2.5f into a complete builder
             * changes just the distance, so the builder stays buildable.
             */
            public LocationResult.Builder mergeFrom(PBLocation.LocationResult other) {
                if (other == PBLocation.LocationResult.getDefaultInstance())
                    return this;
                if (other.hasSessionId())
                    setSessionId(other.getSessionId());
                if (other.hasLongitude())
                    setLongitude(other.getLongitude());
                if (other.hasLatitude())
                    setLatitude(other.getLatitude());
                if (other.hasLastDistance())
                    setLastDistance(other.getLastDistance());
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            /**
             * Parses partially, merges whatever was read even when parsing fails, and then
             * rethrows the underlying IOException.
             */
            public LocationResult.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                PBLocation.LocationResult parsedMessage = null;
                try {
                    parsedMessage = PBLocation.LocationResult.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (PBLocation.LocationResult) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null)
                        mergeFrom(parsedMessage);
                }
                return this;
            }

            public final LocationResult.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

            public LocationResult.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            /**
             * Takes a float, so a double distance must be narrowed by the caller and loses
             * precision beyond about seven significant digits.
             */
            public LocationResult.Builder setLastDistance(float value) {
                this.bitField0_ |= 0x8;
                this.lastDistance_ = value;
                onChanged();
                return this;
            }

            /**
             * Sets bit 0x4 even for 0.0, so an equator latitude counts as present and satisfies
             * the required check.
             */
            public LocationResult.Builder setLatitude(double value) {
                this.bitField0_ |= 0x4;
                this.latitude_ = value;
                onChanged();
                return this;
            }

            /**
             * Sets bit 0x2 even for 0.0, so a longitude of zero still counts as present for build.
             */
            public LocationResult.Builder setLongitude(double value) {
                this.bitField0_ |= 0x2;
                this.longitude_ = value;
                onChanged();
                return this;
            }

            public LocationResult.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            public final LocationResult.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            /**
             * Sets the first required field; build additionally needs longitude and latitude.
             */
            public LocationResult.Builder setSessionId(int value) {
                this.bitField0_ |= 0x1;
                this.sessionId_ = value;
                onChanged();
                return this;
            }

            private void maybeForceBuilderInitialization() {
                if (PBLocation.LocationResult.alwaysUseFieldBuilders);
            }
        }
    }
}
