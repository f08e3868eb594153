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
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public final class PBTime {
    private static final Descriptors.Descriptor internal_static_TimeParam_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_TimeParam_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    static {
        String[] descriptorData = {"\n\ntime.proto\"B\n\tTimeParam\u0012\u0010\n\butc_time\u0018\u0001 \u0002(\u0005\u0012\u0011\n\tdeviation\u0018\u0002 \u0001(\u0005\u0012\u0010\n\bdaylight\u0018\u0003 \u0001(\u0005B9\n/com.ryeex.groot.device.wear.ble.stack.pb.entityB\u0006PBTime"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = (root) -> {
            descriptor = root;
            return null;
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{},
                assigner);
        internal_static_TimeParam_descriptor = getDescriptor().getMessageTypes().get(0);
        internal_static_TimeParam_fieldAccessorTable =
                new GeneratedMessageV3.FieldAccessorTable(
                        internal_static_TimeParam_descriptor,
                        new String[]{"UtcTime", "Deviation", "Daylight",});
    }

    private PBTime() {
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public interface TimeParamOrBuilder extends
            // @@protoc_insertion_point(interface_extends:TimeParam)
            MessageOrBuilder {

        /**
         * <code>required int32 utc_time = 1;</code>
         *
         * @return Whether the utcTime field is set.
         */
        boolean hasUtcTime();

        /**
         * <code>required int32 utc_time = 1;</code>
         *
         * @return The utcTime.
         */
        int getUtcTime();

        /**
         * <code>optional int32 deviation = 2;</code>
         *
         * @return Whether the deviation field is set.
         */
        boolean hasDeviation();

        /**
         * <code>optional int32 deviation = 2;</code>
         *
         * @return The deviation.
         */
        int getDeviation();

        /**
         * <code>optional int32 daylight = 3;</code>
         *
         * @return Whether the daylight field is set.
         */
        boolean hasDaylight();

        /**
         * <code>optional int32 daylight = 3;</code>
         *
         * @return The daylight.
         */
        int getDaylight();
    }

    /**
     * Protobuf type {@code TimeParam}
     */
    public static final class TimeParam extends
            GeneratedMessageV3 implements
            // @@protoc_insertion_point(message_implements:TimeParam)
            TimeParamOrBuilder {
        public static final int UTC_TIME_FIELD_NUMBER = 1;
        public static final int DEVIATION_FIELD_NUMBER = 2;
        public static final int DAYLIGHT_FIELD_NUMBER = 3;
        @Deprecated
        public static final Parser<TimeParam> PARSER = new AbstractParser<TimeParam>() {
            @Override
            public TimeParam parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new TimeParam(input, extensionRegistry);
            }
        };
        private static final long serialVersionUID = 0L;
        private static final TimeParam DEFAULT_INSTANCE = new TimeParam();
        private int presence;
        private int utcTime;
        private int deviation;
        private int daylight;
        private byte memoizedIsInitialized = -1;

        // Use TimeParam.newBuilder() to construct.
        private TimeParam(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        // @@protoc_insertion_point(class_scope:TimeParam)
        private TimeParam() {
        }

        public static TimeParam getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<TimeParam> parser() {
            return PARSER;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return PBTime.internal_static_TimeParam_descriptor;
        }

        public static Builder newBuilder(TimeParam prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static TimeParam parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TimeParam parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TimeParam parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TimeParam parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TimeParam parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static TimeParam parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static TimeParam parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TimeParam parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static TimeParam parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static TimeParam parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static TimeParam parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static TimeParam parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return PBTime.internal_static_TimeParam_fieldAccessorTable.ensureFieldAccessorsInitialized(TimeParam.class,
                    Builder.class);
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        @Override
        public boolean hasUtcTime() {
            return ((presence & 0x00000001) == 0x00000001);
        }

        @Override
        public int getUtcTime() {
            return utcTime;
        }

        @Override
        public boolean hasDeviation() {
            return ((presence & 0x00000002) == 0x00000002);
        }

        @Override
        public int getDeviation() {
            return deviation;
        }

        @Override
        public boolean hasDaylight() {
            return ((presence & 0x00000004) == 0x00000004);
        }

        @Override
        public int getDaylight() {
            return daylight;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            if (!hasUtcTime()) {
                memoizedIsInitialized = 0;
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (((presence & 0x00000001) == 0x00000001)) {
                output.writeInt32(1, utcTime);
            }
            if (((presence & 0x00000002) == 0x00000002)) {
                output.writeInt32(2, deviation);
            }
            if (((presence & 0x00000004) == 0x00000004)) {
                output.writeInt32(3, daylight);
            }
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if (((presence & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream.computeInt32Size(1, utcTime);
            }
            if (((presence & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream.computeInt32Size(2, deviation);
            }
            if (((presence & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream.computeInt32Size(3, daylight);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof TimeParam)) {
                return super.equals(obj);
            }
            TimeParam other = (TimeParam) obj;

            if (hasUtcTime() != other.hasUtcTime()) return false;
            if (hasUtcTime()) {
                if (getUtcTime()
                        != other.getUtcTime()) return false;
            }
            if (hasDeviation() != other.hasDeviation()) return false;
            if (hasDeviation()) {
                if (getDeviation()
                        != other.getDeviation()) return false;
            }
            if (hasDaylight() != other.hasDaylight()) return false;
            if (hasDaylight()) {
                if (getDaylight()
                        != other.getDaylight()) return false;
            }
            return unknownFields.equals(other.unknownFields);
        }

        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            if (hasUtcTime()) {
                hash = (37 * hash) + 1;
                hash = (53 * hash) + getUtcTime();
            }
            if (hasDeviation()) {
                hash = (37 * hash) + 2;
                hash = (53 * hash) + getDeviation();
            }
            if (hasDaylight()) {
                hash = (37 * hash) + 3;
                hash = (53 * hash) + getDaylight();
            }
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        @Override
        public Parser<TimeParam> getParserForType() {
            return PARSER;
        }

        @Override
        public TimeParam getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        private TimeParam(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8: {
                            presence |= 0x00000001;
                            utcTime = input.readInt32();
                            break;
                        }
                        case 16: {
                            presence |= 0x00000002;
                            deviation = input.readInt32();
                            break;
                        }
                        case 24: {
                            presence |= 0x00000004;
                            daylight = input.readInt32();
                            break;
                        }
                        default: {
                            if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Protobuf type {@code TimeParam}
         */
        public static final class Builder extends
                GeneratedMessageV3.Builder<Builder> implements
                // @@protoc_insertion_point(builder_implements:TimeParam)
                TimeParamOrBuilder {
            private int presence;
            private int utcTime;
            private int deviation;
            private int daylight;

            // Construct using com.ralvalia.groot.device.band.ble.stack.pb.entity.PBTime.TimeParam.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return PBTime.internal_static_TimeParam_descriptor;
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                utcTime = 0;
                presence = (presence & ~0x00000001);
                deviation = 0;
                presence = (presence & ~0x00000002);
                daylight = 0;
                presence = (presence & ~0x00000004);
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return PBTime.internal_static_TimeParam_descriptor;
            }

            @Override
            public TimeParam getDefaultInstanceForType() {
                return TimeParam.getDefaultInstance();
            }

            @Override
            public TimeParam build() {
                TimeParam result = buildPartial();
                if (!result.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public TimeParam buildPartial() {
                TimeParam result = new TimeParam(this);
                int from_bitField0_ = presence;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    result.utcTime = utcTime;
                    to_bitField0_ |= 0x00000001;
                }
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    result.deviation = deviation;
                    to_bitField0_ |= 0x00000002;
                }
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    result.daylight = daylight;
                    to_bitField0_ |= 0x00000004;
                }
                result.presence = to_bitField0_;
                onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(
                    Descriptors.FieldDescriptor field,
                    int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof TimeParam) {
                    return mergeFrom((TimeParam) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(TimeParam other) {
                if (other == TimeParam.getDefaultInstance()) return this;
                if (other.hasUtcTime()) {
                    setUtcTime(other.getUtcTime());
                }
                if (other.hasDeviation()) {
                    setDeviation(other.getDeviation());
                }
                if (other.hasDaylight()) {
                    setDaylight(other.getDaylight());
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                if (!hasUtcTime()) {
                    return false;
                }
                return true;
            }

            @Override
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                TimeParam parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (TimeParam) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return PBTime.internal_static_TimeParam_fieldAccessorTable.ensureFieldAccessorsInitialized(TimeParam.class,
                        Builder.class);
            }

            /**
             * <code>required int32 utc_time = 1;</code>
             *
             * @return Whether the utcTime field is set.
             */
            @Override
            public boolean hasUtcTime() {
                return ((presence & 0x00000001) == 0x00000001);
            }

            /**
             * <code>required int32 utc_time = 1;</code>
             *
             * @return The utcTime.
             */
            @Override
            public int getUtcTime() {
                return utcTime;
            }

            /**
             * <code>required int32 utc_time = 1;</code>
             *
             * @param value The utcTime to set.
             * @return This builder for chaining.
             */
            public Builder setUtcTime(int value) {
                presence |= 0x00000001;
                utcTime = value;
                onChanged();
                return this;
            }

            /**
             * <code>required int32 utc_time = 1;</code>
             *
             * @return This builder for chaining.
             */
            public Builder clearUtcTime() {
                presence = (presence & ~0x00000001);
                utcTime = 0;
                onChanged();
                return this;
            }

            /**
             * <code>optional int32 deviation = 2;</code>
             *
             * @return Whether the deviation field is set.
             */
            @Override
            public boolean hasDeviation() {
                return ((presence & 0x00000002) == 0x00000002);
            }

            /**
             * <code>optional int32 deviation = 2;</code>
             *
             * @return The deviation.
             */
            @Override
            public int getDeviation() {
                return deviation;
            }

            /**
             * <code>optional int32 deviation = 2;</code>
             *
             * @param value The deviation to set.
             * @return This builder for chaining.
             */
            public Builder setDeviation(int value) {
                presence |= 0x00000002;
                deviation = value;
                onChanged();
                return this;
            }

            /**
             * <code>optional int32 deviation = 2;</code>
             *
             * @return This builder for chaining.
             */
            public Builder clearDeviation() {
                presence = (presence & ~0x00000002);
                deviation = 0;
                onChanged();
                return this;
            }

            /**
             * <code>optional int32 daylight = 3;</code>
             *
             * @return Whether the daylight field is set.
             */
            @Override
            public boolean hasDaylight() {
                return ((presence & 0x00000004) == 0x00000004);
            }

            /**
             * <code>optional int32 daylight = 3;</code>
             *
             * @return The daylight.
             */
            @Override
            public int getDaylight() {
                return daylight;
            }

            /**
             * <code>optional int32 daylight = 3;</code>
             *
             * @param value The daylight to set.
             * @return This builder for chaining.
             */
            public Builder setDaylight(int value) {
                presence |= 0x00000004;
                daylight = value;
                onChanged();
                return this;
            }

            /**
             * <code>optional int32 daylight = 3;</code>
             *
             * @return This builder for chaining.
             */
            public Builder clearDaylight() {
                presence = (presence & ~0x00000004);
                daylight = 0;
                onChanged();
                return this;
            }

        }
    }

}
