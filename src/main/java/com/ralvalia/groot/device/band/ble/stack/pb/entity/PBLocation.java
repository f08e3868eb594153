package com.ralvalia.groot.device.band.ble.stack.pb.entity;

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
import java.util.Objects;

public final class PBLocation {

    private static Descriptors.FileDescriptor descriptor;
    private static final Descriptors.Descriptor internal_static_LocationResult_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable
            internal_static_LocationRequest_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_LocationRequest_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable
            internal_static_LocationResult_fieldAccessorTable;

    private PBLocation() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        String[] descriptorData = new String[]{
                "\n\u000eLocation.proto\"T\n\u000fLocationRequest\u0012\u0012\n\nsession_id\u0018\u0001 \u0002(\u0005\u0012\u0016\n\u000elast_longitude\u0018\u0002 \u0001(\u0001\u0012\u0015\n\rlast_latitude\u0018\u0003 \u0001(\u0001\"`\n\u000eLocationResult\u0012\u0012\n\nsession_id\u0018\u0001 \u0002(\u0005\u0012\u0011\n\tlongitude\u0018\u0002 \u0002(\u0001\u0012\u0010\n\blatitude\u0018\u0003 \u0002(\u0001\u0012\u0015\n\rlast_distance\u0018\u0004 \u0001(\u0002B=\n/com.ryeex.groot.device.wear.ble.stack.pb.entityB\nPBLocation"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                PBLocation.descriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
        internal_static_LocationRequest_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
        internal_static_LocationRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_LocationRequest_descriptor, new String[]{"SessionId", "LastLongitude", "LastLatitude"});
        internal_static_LocationResult_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(1);
        internal_static_LocationResult_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_LocationResult_descriptor, new String[]{"SessionId", "Longitude", "Latitude", "LastDistance"});
    }

    public interface LocationResultOrBuilder extends MessageOrBuilder {

        boolean hasSessionId();

        int getSessionId();

        boolean hasLongitude();

        double getLongitude();

        boolean hasLatitude();

        double getLatitude();

        boolean hasLastDistance();

        float getLastDistance();
    }

    public interface LocationRequestOrBuilder extends MessageOrBuilder {

        boolean hasSessionId();

        int getSessionId();

        boolean hasLastLongitude();

        double getLastLongitude();

        boolean hasLastLatitude();

        double getLastLatitude();
    }

    public static final class LocationResult extends GeneratedMessageV3 implements LocationResultOrBuilder {

        public static final int SESSION_ID_FIELD_NUMBER = 1;
        public static final int LONGITUDE_FIELD_NUMBER = 2;
        public static final int LATITUDE_FIELD_NUMBER = 3;
        public static final int LAST_DISTANCE_FIELD_NUMBER = 4;
        private static final PBLocation.LocationResult DEFAULT_INSTANCE;
        @Deprecated
        public static final Parser<LocationResult> PARSER;
        private static final long serialVersionUID = 0L;
        private int bitField0_;
        private int sessionId_;
        private double longitude_;
        private double latitude_;
        private float lastDistance_;
        private byte memoizedIsInitialized;

        private LocationResult(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private LocationResult() {
            this.memoizedIsInitialized = -1;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private LocationResult(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            boolean done = false;

            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            this.bitField0_ |= 1;
                            this.sessionId_ = input.readInt32();
                            break;
                        case 17:
                            this.bitField0_ |= 2;
                            this.longitude_ = input.readDouble();
                            break;
                        case 25:
                            this.bitField0_ |= 4;
                            this.latitude_ = input.readDouble();
                            break;
                        case 37:
                            this.bitField0_ |= 8;
                            this.lastDistance_ = input.readFloat();
                            break;
                        default:
                            if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }

        public static Descriptors.Descriptor getDescriptor() {
            return internal_static_LocationResult_descriptor;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_LocationResult_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(LocationResult.class,
                            LocationResult.Builder.class);
        }

        public boolean hasSessionId() {
            return (this.bitField0_ & 1) == 1;
        }

        public int getSessionId() {
            return this.sessionId_;
        }

        public boolean hasLongitude() {
            return (this.bitField0_ & 2) == 2;
        }

        public double getLongitude() {
            return this.longitude_;
        }

        public boolean hasLatitude() {
            return (this.bitField0_ & 4) == 4;
        }

        public double getLatitude() {
            return this.latitude_;
        }

        public boolean hasLastDistance() {
            return (this.bitField0_ & 8) == 8;
        }

        public float getLastDistance() {
            return this.lastDistance_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else if (!this.hasSessionId()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if (!this.hasLongitude()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if (!this.hasLatitude()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.writeInt32(1, this.sessionId_);
            }

            if ((this.bitField0_ & 2) == 2) {
                output.writeDouble(2, this.longitude_);
            }

            if ((this.bitField0_ & 4) == 4) {
                output.writeDouble(3, this.latitude_);
            }

            if ((this.bitField0_ & 8) == 8) {
                output.writeFloat(4, this.lastDistance_);
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeInt32Size(1, this.sessionId_);
                }

                if ((this.bitField0_ & 2) == 2) {
                    size += CodedOutputStream.computeDoubleSize(2, this.longitude_);
                }

                if ((this.bitField0_ & 4) == 4) {
                    size += CodedOutputStream.computeDoubleSize(3, this.latitude_);
                }

                if ((this.bitField0_ & 8) == 8) {
                    size += CodedOutputStream.computeFloatSize(4, this.lastDistance_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof PBLocation.LocationResult)) {
                return super.equals(obj);
            } else {
                PBLocation.LocationResult other = (PBLocation.LocationResult) obj;
                boolean result = this.hasSessionId() == other.hasSessionId();
                if (this.hasSessionId()) {
                    result &= this.getSessionId() == other.getSessionId();
                }

                result = result && this.hasLongitude() == other.hasLongitude();
                if (this.hasLongitude()) {
                    result &= Double.doubleToLongBits(this.getLongitude()) == Double.doubleToLongBits(other.getLongitude());
                }

                result = result && this.hasLatitude() == other.hasLatitude();
                if (this.hasLatitude()) {
                    result &= Double.doubleToLongBits(this.getLatitude()) == Double.doubleToLongBits(other.getLatitude());
                }

                result = result && this.hasLastDistance() == other.hasLastDistance();
                if (this.hasLastDistance()) {
                    result &= Float.floatToIntBits(this.getLastDistance()) == Float.floatToIntBits(other.getLastDistance());
                }

                return result && this.unknownFields.equals(other.unknownFields);
            }
        }

        public int hashCode() {
            int hash = this.memoizedHashCode;
            if (hash != 0) {
                return hash;
            } else {
                hash = 779 + getDescriptor().hashCode();
                if (this.hasSessionId()) {
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.getSessionId();
                }

                if (this.hasLongitude()) {
                    hash = 37 * hash + 2;
                    hash = 53 * hash + Internal.hashLong(Double.doubleToLongBits(this.getLongitude()));
                }

                if (this.hasLatitude()) {
                    hash = 37 * hash + 3;
                    hash = 53 * hash + Internal.hashLong(Double.doubleToLongBits(this.getLatitude()));
                }

                if (this.hasLastDistance()) {
                    hash = 37 * hash + 4;
                    hash = 53 * hash + Float.floatToIntBits(this.getLastDistance());
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static PBLocation.LocationResult parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PBLocation.LocationResult parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PBLocation.LocationResult parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PBLocation.LocationResult parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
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

        public static PBLocation.LocationResult parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static PBLocation.LocationResult parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static PBLocation.LocationResult parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PBLocation.LocationResult parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(LocationResult prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new PBLocation.LocationResult.Builder() : (new PBLocation.LocationResult.Builder()).mergeFrom(this);
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            PBLocation.LocationResult.Builder builder = new PBLocation.LocationResult.Builder(parent);
            return builder;
        }

        public static PBLocation.LocationResult getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<LocationResult> parser() {
            return PARSER;
        }

        public Parser<LocationResult> getParserForType() {
            return PARSER;
        }

        public PBLocation.LocationResult getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        static {
            PARSER = new AbstractParser<PBLocation.LocationResult>() {
                public PBLocation.LocationResult parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    return new PBLocation.LocationResult(input, extensionRegistry);
                }
            };
            DEFAULT_INSTANCE = new PBLocation.LocationResult();
        }

        public static final class Builder extends GeneratedMessageV3.Builder<LocationResult.Builder> implements PBLocation.LocationResultOrBuilder {

            private int bitField0_;
            private int sessionId_;
            private double longitude_;
            private double latitude_;
            private float lastDistance_;

            public static final Descriptors.Descriptor getDescriptor() {
                return internal_static_LocationResult_descriptor;
            }

            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_LocationResult_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(PBLocation.LocationResult.class,
                                PBLocation.LocationResult.Builder.class);
            }

            private Builder() {
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders) {
                }
            }

            public PBLocation.LocationResult.Builder clear() {
                super.clear();
                this.sessionId_ = 0;
                this.bitField0_ &= -2;
                this.longitude_ = 0.0D;
                this.bitField0_ &= -3;
                this.latitude_ = 0.0D;
                this.bitField0_ &= -5;
                this.lastDistance_ = 0.0F;
                this.bitField0_ &= -9;
                return this;
            }

            public PBLocation.LocationResult.Builder clone() {
                return super.clone();
            }

            public PBLocation.LocationResult.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public PBLocation.LocationResult.Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            public PBLocation.LocationResult.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            public PBLocation.LocationResult.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            public PBLocation.LocationResult.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return internal_static_LocationResult_descriptor;
            }

            public PBLocation.LocationResult getDefaultInstanceForType() {
                return PBLocation.LocationResult.getDefaultInstance();
            }

            public PBLocation.LocationResult build() {
                PBLocation.LocationResult result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public PBLocation.LocationResult buildPartial() {
                PBLocation.LocationResult result = new PBLocation.LocationResult(this);
                int fromBitField0 = this.bitField0_;
                int toBitField0 = 0;
                if ((fromBitField0 & 1) == 1) {
                    toBitField0 |= 1;
                    result.sessionId_ = this.sessionId_;
                }

                if ((fromBitField0 & 2) == 2) {
                    toBitField0 |= 2;
                    result.longitude_ = this.longitude_;
                }

                if ((fromBitField0 & 4) == 4) {
                    toBitField0 |= 4;
                    result.latitude_ = this.latitude_;
                }

                if ((fromBitField0 & 8) == 8) {
                    toBitField0 |= 8;
                    result.lastDistance_ = this.lastDistance_;
                }

                result.bitField0_ = toBitField0;
                this.onBuilt();
                return result;
            }

            public PBLocation.LocationResult.Builder mergeFrom(Message other) {
                if (other instanceof PBLocation.LocationResult) {
                    return this.mergeFrom((PBLocation.LocationResult) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public PBLocation.LocationResult.Builder mergeFrom(PBLocation.LocationResult other) {
                if (other == PBLocation.LocationResult.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasSessionId()) {
                        this.setSessionId(other.getSessionId());
                    }

                    if (other.hasLongitude()) {
                        this.setLongitude(other.getLongitude());
                    }

                    if (other.hasLatitude()) {
                        this.setLatitude(other.getLatitude());
                    }

                    if (other.hasLastDistance()) {
                        this.setLastDistance(other.getLastDistance());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                if (!this.hasSessionId()) {
                    return false;
                } else if (!this.hasLongitude()) {
                    return false;
                } else {
                    return this.hasLatitude();
                }
            }

            public PBLocation.LocationResult.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                PBLocation.LocationResult parsedMessage = null;

                try {
                    parsedMessage = PBLocation.LocationResult.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (PBLocation.LocationResult) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasSessionId() {
                return (this.bitField0_ & 1) == 1;
            }

            public int getSessionId() {
                return this.sessionId_;
            }

            public PBLocation.LocationResult.Builder setSessionId(int sessionId) {
                this.bitField0_ |= 1;
                this.sessionId_ = sessionId;
                this.onChanged();
                return this;
            }

            public PBLocation.LocationResult.Builder clearSessionId() {
                this.bitField0_ &= -2;
                this.sessionId_ = 0;
                this.onChanged();
                return this;
            }

            public boolean hasLongitude() {
                return (this.bitField0_ & 2) == 2;
            }

            public double getLongitude() {
                return this.longitude_;
            }

            public PBLocation.LocationResult.Builder setLongitude(double longitude) {
                this.bitField0_ |= 2;
                this.longitude_ = longitude;
                this.onChanged();
                return this;
            }

            public PBLocation.LocationResult.Builder clearLongitude() {
                this.bitField0_ &= -3;
                this.longitude_ = 0.0D;
                this.onChanged();
                return this;
            }

            public boolean hasLatitude() {
                return (this.bitField0_ & 4) == 4;
            }

            public double getLatitude() {
                return this.latitude_;
            }

            public PBLocation.LocationResult.Builder setLatitude(double latitude) {
                this.bitField0_ |= 4;
                this.latitude_ = latitude;
                this.onChanged();
                return this;
            }

            public PBLocation.LocationResult.Builder clearLatitude() {
                this.bitField0_ &= -5;
                this.latitude_ = 0.0D;
                this.onChanged();
                return this;
            }

            public boolean hasLastDistance() {
                return (this.bitField0_ & 8) == 8;
            }

            public float getLastDistance() {
                return this.lastDistance_;
            }

            public PBLocation.LocationResult.Builder setLastDistance(float lastDistance) {
                this.bitField0_ |= 8;
                this.lastDistance_ = lastDistance;
                this.onChanged();
                return this;
            }

            public PBLocation.LocationResult.Builder clearLastDistance() {
                this.bitField0_ &= -9;
                this.lastDistance_ = 0.0F;
                this.onChanged();
                return this;
            }

            public final PBLocation.LocationResult.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final PBLocation.LocationResult.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public static final class LocationRequest extends GeneratedMessageV3 implements LocationRequestOrBuilder {

        public static final int SESSION_ID_FIELD_NUMBER = 1;
        public static final int LAST_LONGITUDE_FIELD_NUMBER = 2;
        public static final int LAST_LATITUDE_FIELD_NUMBER = 3;
        private static final LocationRequest DEFAULT_INSTANCE;
        @Deprecated
        public static final Parser<LocationRequest> PARSER;
        private static final long serialVersionUID = 0L;
        private int bitField0_;
        private int sessionId_;
        private double lastLongitude_;
        private double lastLatitude_;
        private byte memoizedIsInitialized;

        private LocationRequest(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private LocationRequest() {
            this.memoizedIsInitialized = -1;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private LocationRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            boolean done = false;

            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8:
                            this.bitField0_ |= 1;
                            this.sessionId_ = input.readInt32();
                            break;
                        case 17:
                            this.bitField0_ |= 2;
                            this.lastLongitude_ = input.readDouble();
                            break;
                        case 25:
                            this.bitField0_ |= 4;
                            this.lastLatitude_ = input.readDouble();
                            break;
                        default:
                            if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }

        }

        public static Descriptors.Descriptor getDescriptor() {
            return internal_static_LocationRequest_descriptor;
        }

        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_LocationRequest_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(LocationRequest.class,
                            LocationRequest.Builder.class);
        }

        public boolean hasSessionId() {
            return (this.bitField0_ & 1) == 1;
        }

        public int getSessionId() {
            return this.sessionId_;
        }

        public boolean hasLastLongitude() {
            return (this.bitField0_ & 2) == 2;
        }

        public double getLastLongitude() {
            return this.lastLongitude_;
        }

        public boolean hasLastLatitude() {
            return (this.bitField0_ & 4) == 4;
        }

        public double getLastLatitude() {
            return this.lastLatitude_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else if (!this.hasSessionId()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.writeInt32(1, this.sessionId_);
            }

            if ((this.bitField0_ & 2) == 2) {
                output.writeDouble(2, this.lastLongitude_);
            }

            if ((this.bitField0_ & 4) == 4) {
                output.writeDouble(3, this.lastLatitude_);
            }

            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeInt32Size(1, this.sessionId_);
                }

                if ((this.bitField0_ & 2) == 2) {
                    size += CodedOutputStream.computeDoubleSize(2, this.lastLongitude_);
                }

                if ((this.bitField0_ & 4) == 4) {
                    size += CodedOutputStream.computeDoubleSize(3, this.lastLatitude_);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof PBLocation.LocationRequest)) {
                return super.equals(obj);
            } else {
                PBLocation.LocationRequest other = (PBLocation.LocationRequest) obj;
                boolean result = this.hasSessionId() == other.hasSessionId();
                if (this.hasSessionId()) {
                    result &= this.getSessionId() == other.getSessionId();
                }

                result = result && this.hasLastLongitude() == other.hasLastLongitude();
                if (this.hasLastLongitude()) {
                    result &= Double.doubleToLongBits(this.getLastLongitude()) == Double.doubleToLongBits(other.getLastLongitude());
                }

                result = result && this.hasLastLatitude() == other.hasLastLatitude();
                if (this.hasLastLatitude()) {
                    result &= Double.doubleToLongBits(this.getLastLatitude()) == Double.doubleToLongBits(other.getLastLatitude());
                }

                return result && this.unknownFields.equals(other.unknownFields);
            }
        }

        public int hashCode() {
            int hash = this.memoizedHashCode;
            if (hash != 0) {
                return hash;
            } else {
                hash = 779 + getDescriptor().hashCode();
                if (this.hasSessionId()) {
                    hash = 37 * hash + 1;
                    hash = 53 * hash + this.getSessionId();
                }

                if (this.hasLastLongitude()) {
                    hash = 37 * hash + 2;
                    hash = 53 * hash + Internal.hashLong(Double.doubleToLongBits(this.getLastLongitude()));
                }

                if (this.hasLastLatitude()) {
                    hash = 37 * hash + 3;
                    hash = 53 * hash + Internal.hashLong(Double.doubleToLongBits(this.getLastLatitude()));
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static PBLocation.LocationRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PBLocation.LocationRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PBLocation.LocationRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PBLocation.LocationRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PBLocation.LocationRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static PBLocation.LocationRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static PBLocation.LocationRequest parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PBLocation.LocationRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static PBLocation.LocationRequest parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static PBLocation.LocationRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static PBLocation.LocationRequest parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static PBLocation.LocationRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static PBLocation.LocationRequest.Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static PBLocation.LocationRequest.Builder newBuilder(LocationRequest prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public PBLocation.LocationRequest.Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new PBLocation.LocationRequest.Builder() : (new PBLocation.LocationRequest.Builder()).mergeFrom(this);
        }

        public PBLocation.LocationRequest.Builder newBuilderForType() {
            return newBuilder();
        }

        public PBLocation.LocationRequest.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            PBLocation.LocationRequest.Builder builder = new PBLocation.LocationRequest.Builder(parent);
            return builder;
        }

        public static PBLocation.LocationRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<LocationRequest> parser() {
            return PARSER;
        }

        public Parser<LocationRequest> getParserForType() {
            return PARSER;
        }

        public PBLocation.LocationRequest getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        static {
            PARSER = new AbstractParser<PBLocation.LocationRequest>() {
                public PBLocation.LocationRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                        throws InvalidProtocolBufferException {
                    return new PBLocation.LocationRequest(input, extensionRegistry);
                }
            };
            DEFAULT_INSTANCE = new PBLocation.LocationRequest();
        }

        public static final class Builder extends GeneratedMessageV3.Builder<LocationRequest.Builder> implements LocationRequestOrBuilder {

            private int bitField0_;
            private int sessionId_;
            private double lastLongitude_;
            private double lastLatitude_;

            public static final Descriptors.Descriptor getDescriptor() {
                return internal_static_LocationRequest_descriptor;
            }

            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return internal_static_LocationRequest_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(PBLocation.LocationRequest.class,
                                PBLocation.LocationRequest.Builder.class);
            }

            private Builder() {
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders) {
                }
            }

            public PBLocation.LocationRequest.Builder clear() {
                super.clear();
                this.sessionId_ = 0;
                this.bitField0_ &= -2;
                this.lastLongitude_ = 0.0D;
                this.bitField0_ &= -3;
                this.lastLatitude_ = 0.0D;
                this.bitField0_ &= -5;
                return this;
            }

            public PBLocation.LocationRequest.Builder clone() {
                return super.clone();
            }

            public PBLocation.LocationRequest.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public PBLocation.LocationRequest.Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            public PBLocation.LocationRequest.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            public PBLocation.LocationRequest.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            public PBLocation.LocationRequest.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return internal_static_LocationRequest_descriptor;
            }

            public PBLocation.LocationRequest getDefaultInstanceForType() {
                return PBLocation.LocationRequest.getDefaultInstance();
            }

            public PBLocation.LocationRequest build() {
                PBLocation.LocationRequest result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            public PBLocation.LocationRequest buildPartial() {
                PBLocation.LocationRequest result = new PBLocation.LocationRequest(this);
                int fromBitField0 = this.bitField0_;
                int toBitField0 = 0;
                if ((fromBitField0 & 1) == 1) {
                    toBitField0 |= 1;
                    result.sessionId_ = this.sessionId_;
                }

                if ((fromBitField0 & 2) == 2) {
                    toBitField0 |= 2;
                    result.lastLongitude_ = this.lastLongitude_;
                }

                if ((fromBitField0 & 4) == 4) {
                    toBitField0 |= 4;
                    result.lastLatitude_ = this.lastLatitude_;
                }

                result.bitField0_ = toBitField0;
                this.onBuilt();
                return result;
            }

            public PBLocation.LocationRequest.Builder mergeFrom(Message other) {
                if (other instanceof PBLocation.LocationRequest) {
                    return this.mergeFrom((PBLocation.LocationRequest) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public PBLocation.LocationRequest.Builder mergeFrom(PBLocation.LocationRequest other) {
                if (other == PBLocation.LocationRequest.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasSessionId()) {
                        this.setSessionId(other.getSessionId());
                    }

                    if (other.hasLastLongitude()) {
                        this.setLastLongitude(other.getLastLongitude());
                    }

                    if (other.hasLastLatitude()) {
                        this.setLastLatitude(other.getLastLatitude());
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            public final boolean isInitialized() {
                if (!this.hasSessionId()) {
                    return false;
                } else {
                    return true;
                }
            }

            public PBLocation.LocationRequest.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                PBLocation.LocationRequest parsedMessage = null;

                try {
                    parsedMessage = PBLocation.LocationRequest.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (PBLocation.LocationRequest) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasSessionId() {
                return (this.bitField0_ & 1) == 1;
            }

            public int getSessionId() {
                return this.sessionId_;
            }

            public PBLocation.LocationRequest.Builder setSessionId(int sessionId) {
                this.bitField0_ |= 1;
                this.sessionId_ = sessionId;
                this.onChanged();
                return this;
            }

            public PBLocation.LocationRequest.Builder clearSessionId() {
                this.bitField0_ &= -2;
                this.sessionId_ = 0;
                this.onChanged();
                return this;
            }

            public boolean hasLastLongitude() {
                return (this.bitField0_ & 2) == 2;
            }

            public double getLastLongitude() {
                return this.lastLongitude_;
            }

            public PBLocation.LocationRequest.Builder setLastLongitude(double lastLongitude) {
                this.bitField0_ |= 2;
                this.lastLongitude_ = lastLongitude;
                this.onChanged();
                return this;
            }

            public PBLocation.LocationRequest.Builder clearLastLongitude() {
                this.bitField0_ &= -3;
                this.lastLongitude_ = 0.0D;
                this.onChanged();
                return this;
            }

            public boolean hasLastLatitude() {
                return (this.bitField0_ & 4) == 4;
            }

            public double getLastLatitude() {
                return this.lastLatitude_;
            }

            public PBLocation.LocationRequest.Builder setLastLatitude(double lastLatitude) {
                this.bitField0_ |= 4;
                this.lastLatitude_ = lastLatitude;
                this.onChanged();
                return this;
            }

            public PBLocation.LocationRequest.Builder clearLastLatitude() {
                this.bitField0_ &= -5;
                this.lastLatitude_ = 0.0D;
                this.onChanged();
                return this;
            }

            public final PBLocation.LocationRequest.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final PBLocation.LocationRequest.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }
}
