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
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class PBAudioUpload {
    private static Descriptors.Descriptor internal_static_AudioEncoderPara_descriptor;
    private static GeneratedMessageV3.FieldAccessorTable internal_static_AudioEncoderPara_fieldAccessorTable;
    private static Descriptors.Descriptor internal_static_AudioRecord_descriptor;
    private static GeneratedMessageV3.FieldAccessorTable internal_static_AudioRecord_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    private PBAudioUpload() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite)registry);
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        String[] descriptorData = new String[]{"\n\u0011AudioUpload.proto\"\u00c6\u0001\n\u000bAudioRecord\u00121\n\u000bRecord_type\u0018\u0001 \u0002(\u000e2\u001c.AudioRecord.AudioRecordType\u0012\n\n\u0002sn\u0018\u0002 \u0002(\u0005\u0012\u000e\n\u0006length\u0018\u0003 \u0002(\u0005\u0012\u000e\n\u0006stream\u0018\u0004 \u0002(\f\"X\n\u000fAudioRecordType\u0012\u0016\n\u0012ARDIO_RECORD_START\u0010\u0001\u0012\u0017\n\u0013ARDIO_RECORD_MIDDLE\u0010\u0002\u0012\u0014\n\u0010ARDIO_RECORD_END\u0010\u0003\"\u0082\u0002\n\u0010AudioEncoderPara\u0012;\n\u000bapplication\u0018\u0001 \u0002(\u000e2&.AudioEncoderPara.AudioApplicationType\u0012\u000f\n\u0007bitrate\u0018\u0002 \u0002(\u0005\u0012\u0010\n\bchannels\u0018\u0003 \u0002(\u0005\u0012\u0012\n\ncomplexity\u0018\u0004 \u0002(\u0005\u0012\u0014\n\fms_per_frame\u0018\u0005 \u0002(\u0005\u0012\u0013\n\u000bsample_freq\u0018\u0006 \u0002(\u0005\"O\n\u0014AudioApplicationType\u0012\u001a\n\u0015OPUS_APPLICATION_VOIP\u0010\u0080\u0010\u0012\u001b\n\u0016OPUS_APPLICATION_AUDIO\u0010\u0081\u0010B@\n/com.ryeex.groot.device.wear.ble.stack.pb.entityB\rPBAudioUpload"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner(){
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                descriptor = root;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
        internal_static_AudioRecord_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(0);
        internal_static_AudioRecord_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_AudioRecord_descriptor, new String[]{"RecordType", "Sn", "Length", "Stream"});
        internal_static_AudioEncoderPara_descriptor = (Descriptors.Descriptor)getDescriptor().getMessageTypes().get(1);
        internal_static_AudioEncoderPara_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_AudioEncoderPara_descriptor, new String[]{"Application", "Bitrate", "Channels", "Complexity", "MsPerFrame", "SampleFreq"});
    }

    public interface AudioRecordOrBuilder
            extends MessageOrBuilder {
        boolean hasRecordType();

        AudioRecord.AudioRecordType getRecordType();

        boolean hasSn();

        int getSn();

        boolean hasLength();

        int getLength();

        boolean hasStream();

        ByteString getStream();
    }

    public static final class AudioRecord
            extends GeneratedMessageV3
            implements AudioRecordOrBuilder {
        private static final long serialVersionUID = 0L;
        private int bitField0_;
        public static final int RECORD_TYPE_FIELD_NUMBER = 1;
        private int recordType_;
        public static final int SN_FIELD_NUMBER = 2;
        private int sn_;
        public static final int LENGTH_FIELD_NUMBER = 3;
        private int length_;
        public static final int STREAM_FIELD_NUMBER = 4;
        private ByteString stream_;
        private byte memoizedIsInitialized = -1;
        private static final AudioRecord DEFAULT_INSTANCE = new AudioRecord();
        @Deprecated
        public static final Parser<AudioRecord> PARSER = new AbstractParser<AudioRecord>(){

            @Override
            public AudioRecord parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new AudioRecord(input, extensionRegistry);
            }
        };

        private AudioRecord(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private AudioRecord() {
            this.recordType_ = 1;
            this.stream_ = ByteString.EMPTY;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private AudioRecord(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0: {
                            done = true;
                            break;
                        }
                        default: {
                            if (this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) break;
                            done = true;
                            break;
                        }
                        case 8: {
                            int rawValue = input.readEnum();
                            AudioRecordType value = AudioRecordType.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(1, rawValue);
                                break;
                            }
                            this.bitField0_ |= 1;
                            this.recordType_ = rawValue;
                            break;
                        }
                        case 16: {
                            this.bitField0_ |= 2;
                            this.sn_ = input.readInt32();
                            break;
                        }
                        case 24: {
                            this.bitField0_ |= 4;
                            this.length_ = input.readInt32();
                            break;
                        }
                        case 34: {
                            this.bitField0_ |= 8;
                            this.stream_ = input.readBytes();
                            break;
                        }
                    }
                }
            }
            catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            }
            catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            }
            finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return PBAudioUpload.internal_static_AudioRecord_descriptor;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return PBAudioUpload.internal_static_AudioRecord_fieldAccessorTable.ensureFieldAccessorsInitialized(AudioRecord.class, Builder.class);
        }

        @Override
        public boolean hasRecordType() {
            return (this.bitField0_ & 1) == 1;
        }

        @Override
        public AudioRecordType getRecordType() {
            AudioRecordType result = AudioRecordType.valueOf(this.recordType_);
            return result == null ? AudioRecordType.ARDIO_RECORD_START : result;
        }

        @Override
        public boolean hasSn() {
            return (this.bitField0_ & 2) == 2;
        }

        @Override
        public int getSn() {
            return this.sn_;
        }

        @Override
        public boolean hasLength() {
            return (this.bitField0_ & 4) == 4;
        }

        @Override
        public int getLength() {
            return this.length_;
        }

        @Override
        public boolean hasStream() {
            return (this.bitField0_ & 8) == 8;
        }

        @Override
        public ByteString getStream() {
            return this.stream_;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            if (!this.hasRecordType()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!this.hasSn()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!this.hasLength()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!this.hasStream()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.writeEnum(1, this.recordType_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeInt32(2, this.sn_);
            }
            if ((this.bitField0_ & 4) == 4) {
                output.writeInt32(3, this.length_);
            }
            if ((this.bitField0_ & 8) == 8) {
                output.writeBytes(4, this.stream_);
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size += CodedOutputStream.computeEnumSize(1, this.recordType_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += CodedOutputStream.computeInt32Size(2, this.sn_);
            }
            if ((this.bitField0_ & 4) == 4) {
                size += CodedOutputStream.computeInt32Size(3, this.length_);
            }
            if ((this.bitField0_ & 8) == 8) {
                size += CodedOutputStream.computeBytesSize(4, this.stream_);
            }
            this.memoizedSize = size += this.unknownFields.getSerializedSize();
            return size;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof AudioRecord)) {
                return super.equals(obj);
            }
            AudioRecord other = (AudioRecord)obj;
            boolean result = true;
            result = result && this.hasRecordType() == other.hasRecordType();
            if (this.hasRecordType()) {
                result = result && this.recordType_ == other.recordType_;
            }
            result = result && this.hasSn() == other.hasSn();
            if (this.hasSn()) {
                result = result && this.getSn() == other.getSn();
            }
            result = result && this.hasLength() == other.hasLength();
            if (this.hasLength()) {
                result = result && this.getLength() == other.getLength();
            }
            result = result && this.hasStream() == other.hasStream();
            if (this.hasStream()) {
                result = result && this.getStream().equals(other.getStream());
            }
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
        }

        @Override
        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            }
            int hash = 779 + AudioRecord.getDescriptor().hashCode();
            if (this.hasRecordType()) {
                hash = 37 * hash + 1;
                hash = 53 * hash + this.recordType_;
            }
            if (this.hasSn()) {
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getSn();
            }
            if (this.hasLength()) {
                hash = 37 * hash + 3;
                hash = 53 * hash + this.getLength();
            }
            if (this.hasStream()) {
                hash = 37 * hash + 4;
                hash = 53 * hash + this.getStream().hashCode();
            }
            this.memoizedHashCode = hash = 29 * hash + this.unknownFields.hashCode();
            return hash;
        }

        public static AudioRecord parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static AudioRecord parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static AudioRecord parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static AudioRecord parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static AudioRecord parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static AudioRecord parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static AudioRecord parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static AudioRecord parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static AudioRecord parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static AudioRecord parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static AudioRecord parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static AudioRecord parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return AudioRecord.newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(AudioRecord prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public static AudioRecord getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<AudioRecord> parser() {
            return PARSER;
        }

        @Override
        public Parser<AudioRecord> getParserForType() {
            return PARSER;
        }

        @Override
        public AudioRecord getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder
                extends GeneratedMessageV3.Builder<Builder>
                implements AudioRecordOrBuilder {
            private int bitField0_;
            private int recordType_ = 1;
            private int sn_;
            private int length_;
            private ByteString stream_ = ByteString.EMPTY;

            public static final Descriptors.Descriptor getDescriptor() {
                return PBAudioUpload.internal_static_AudioRecord_descriptor;
            }

            @Override
            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return PBAudioUpload.internal_static_AudioRecord_fieldAccessorTable.ensureFieldAccessorsInitialized(AudioRecord.class, Builder.class);
            }

            private Builder() {
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (AudioRecord.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                this.recordType_ = 1;
                this.bitField0_ &= 0xFFFFFFFE;
                this.sn_ = 0;
                this.bitField0_ &= 0xFFFFFFFD;
                this.length_ = 0;
                this.bitField0_ &= 0xFFFFFFFB;
                this.stream_ = ByteString.EMPTY;
                this.bitField0_ &= 0xFFFFFFF7;
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return PBAudioUpload.internal_static_AudioRecord_descriptor;
            }

            @Override
            public AudioRecord getDefaultInstanceForType() {
                return AudioRecord.getDefaultInstance();
            }

            @Override
            public AudioRecord build() {
                AudioRecord result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public AudioRecord buildPartial() {
                AudioRecord result = new AudioRecord(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ |= 1;
                }
                result.recordType_ = this.recordType_;
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }
                result.sn_ = this.sn_;
                if ((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }
                result.length_ = this.length_;
                if ((from_bitField0_ & 8) == 8) {
                    to_bitField0_ |= 8;
                }
                result.stream_ = this.stream_;
                result.bitField0_ = to_bitField0_;
                this.onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return (Builder)super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder)super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder)super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder)super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder)super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder)super.addRepeatedField(field, value);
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
                if (other instanceof AudioRecord) {
                    return this.mergeFrom((AudioRecord)other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(AudioRecord other) {
                if (other == AudioRecord.getDefaultInstance()) {
                    return this;
                }
                if (other.hasRecordType()) {
                    this.setRecordType(other.getRecordType());
                }
                if (other.hasSn()) {
                    this.setSn(other.getSn());
                }
                if (other.hasLength()) {
                    this.setLength(other.getLength());
                }
                if (other.hasStream()) {
                    this.setStream(other.getStream());
                }
                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                if (!this.hasRecordType()) {
                    return false;
                }
                if (!this.hasSn()) {
                    return false;
                }
                if (!this.hasLength()) {
                    return false;
                }
                return this.hasStream();
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                AudioRecord parsedMessage = null;
                try {
                    parsedMessage = (AudioRecord)PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e) {
                    parsedMessage = (AudioRecord)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                }
                finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public boolean hasRecordType() {
                return (this.bitField0_ & 1) == 1;
            }

            @Override
            public AudioRecordType getRecordType() {
                AudioRecordType result = AudioRecordType.valueOf(this.recordType_);
                return result == null ? AudioRecordType.ARDIO_RECORD_START : result;
            }

            public Builder setRecordType(AudioRecordType value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 1;
                this.recordType_ = value.getNumber();
                this.onChanged();
                return this;
            }

            public Builder clearRecordType() {
                this.bitField0_ &= 0xFFFFFFFE;
                this.recordType_ = 1;
                this.onChanged();
                return this;
            }

            @Override
            public boolean hasSn() {
                return (this.bitField0_ & 2) == 2;
            }

            @Override
            public int getSn() {
                return this.sn_;
            }

            public Builder setSn(int value) {
                this.bitField0_ |= 2;
                this.sn_ = value;
                this.onChanged();
                return this;
            }

            public Builder clearSn() {
                this.bitField0_ &= 0xFFFFFFFD;
                this.sn_ = 0;
                this.onChanged();
                return this;
            }

            @Override
            public boolean hasLength() {
                return (this.bitField0_ & 4) == 4;
            }

            @Override
            public int getLength() {
                return this.length_;
            }

            public Builder setLength(int value) {
                this.bitField0_ |= 4;
                this.length_ = value;
                this.onChanged();
                return this;
            }

            public Builder clearLength() {
                this.bitField0_ &= 0xFFFFFFFB;
                this.length_ = 0;
                this.onChanged();
                return this;
            }

            @Override
            public boolean hasStream() {
                return (this.bitField0_ & 8) == 8;
            }

            @Override
            public ByteString getStream() {
                return this.stream_;
            }

            public Builder setStream(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 8;
                this.stream_ = value;
                this.onChanged();
                return this;
            }

            public Builder clearStream() {
                this.bitField0_ &= 0xFFFFFFF7;
                this.stream_ = AudioRecord.getDefaultInstance().getStream();
                this.onChanged();
                return this;
            }
        }

        public static enum AudioRecordType implements ProtocolMessageEnum
        {
            ARDIO_RECORD_START(1),
            ARDIO_RECORD_MIDDLE(2),
            ARDIO_RECORD_END(3);

            public static final int ARDIO_RECORD_START_VALUE = 1;
            public static final int ARDIO_RECORD_MIDDLE_VALUE = 2;
            public static final int ARDIO_RECORD_END_VALUE = 3;
            private static final AudioRecordType[] VALUES;
            private final int value;

            @Override
            public final int getNumber() {
                return this.value;
            }

            @Deprecated
            public static AudioRecordType valueOf(int value) {
                return AudioRecordType.forNumber(value);
            }

            public static AudioRecordType forNumber(int value) {
                switch (value) {
                    case 1: {
                        return ARDIO_RECORD_START;
                    }
                    case 2: {
                        return ARDIO_RECORD_MIDDLE;
                    }
                    case 3: {
                        return ARDIO_RECORD_END;
                    }
                }
                return null;
            }

            public static Internal.EnumLiteMap<AudioRecordType> internalGetValueMap() {
                return internalValueMap;
            }

            @Override
            public final Descriptors.EnumValueDescriptor getValueDescriptor() {
                return AudioRecordType.getDescriptor().getValues().get(this.ordinal());
            }

            @Override
            public final Descriptors.EnumDescriptor getDescriptorForType() {
                return AudioRecordType.getDescriptor();
            }

            public static final Descriptors.EnumDescriptor getDescriptor() {
                return AudioRecord.getDescriptor().getEnumTypes().get(0);
            }

            public static AudioRecordType valueOf(Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != AudioRecordType.getDescriptor()) {
                    throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                }
                return VALUES[desc.getIndex()];
            }

            private AudioRecordType(int value) {
                this.value = value;
            }

            static {
                VALUES = AudioRecordType.values();
            }

            private static final Internal.EnumLiteMap<AudioRecordType> internalValueMap = new Internal.EnumLiteMap<AudioRecordType>(){

                @Override
                public AudioRecordType findValueByNumber(int number) {
                    return AudioRecordType.forNumber(number);
                }
            };
        }

    }

    public interface AudioEncoderParaOrBuilder
            extends MessageOrBuilder {
        boolean hasApplication();

        AudioEncoderPara.AudioApplicationType getApplication();

        boolean hasBitrate();

        int getBitrate();

        boolean hasChannels();

        int getChannels();

        boolean hasComplexity();

        int getComplexity();

        boolean hasMsPerFrame();

        int getMsPerFrame();

        boolean hasSampleFreq();

        int getSampleFreq();
    }

    public static final class AudioEncoderPara
            extends GeneratedMessageV3
            implements AudioEncoderParaOrBuilder {
        private static final long serialVersionUID = 0L;
        private int bitField0_;
        public static final int APPLICATION_FIELD_NUMBER = 1;
        private int application_;
        public static final int BITRATE_FIELD_NUMBER = 2;
        private int bitrate_;
        public static final int CHANNELS_FIELD_NUMBER = 3;
        private int channels_;
        public static final int COMPLEXITY_FIELD_NUMBER = 4;
        private int complexity_;
        public static final int MS_PER_FRAME_FIELD_NUMBER = 5;
        private int msPerFrame_;
        public static final int SAMPLE_FREQ_FIELD_NUMBER = 6;
        private int sampleFreq_;
        private byte memoizedIsInitialized = -1;
        private static final AudioEncoderPara DEFAULT_INSTANCE = new AudioEncoderPara();
        @Deprecated
        public static final Parser<AudioEncoderPara> PARSER = new AbstractParser<AudioEncoderPara>(){

            @Override
            public AudioEncoderPara parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new AudioEncoderPara(input, extensionRegistry);
            }
        };

        private AudioEncoderPara(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private AudioEncoderPara() {
            this.application_ = 2048;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private AudioEncoderPara(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0: {
                            done = true;
                            break;
                        }
                        default: {
                            if (this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) break;
                            done = true;
                            break;
                        }
                        case 8: {
                            int rawValue = input.readEnum();
                            AudioApplicationType value = AudioApplicationType.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(1, rawValue);
                                break;
                            }
                            this.bitField0_ |= 1;
                            this.application_ = rawValue;
                            break;
                        }
                        case 16: {
                            this.bitField0_ |= 2;
                            this.bitrate_ = input.readInt32();
                            break;
                        }
                        case 24: {
                            this.bitField0_ |= 4;
                            this.channels_ = input.readInt32();
                            break;
                        }
                        case 32: {
                            this.bitField0_ |= 8;
                            this.complexity_ = input.readInt32();
                            break;
                        }
                        case 40: {
                            this.bitField0_ |= 16;
                            this.msPerFrame_ = input.readInt32();
                            break;
                        }
                        case 48: {
                            this.bitField0_ |= 32;
                            this.sampleFreq_ = input.readInt32();
                            break;
                        }
                    }
                }
            }
            catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            }
            catch (IOException e) {
                throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
            }
            finally {
                this.unknownFields = unknownFields.build();
                this.makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return PBAudioUpload.internal_static_AudioEncoderPara_descriptor;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return PBAudioUpload.internal_static_AudioEncoderPara_fieldAccessorTable.ensureFieldAccessorsInitialized(AudioEncoderPara.class, Builder.class);
        }

        @Override
        public boolean hasApplication() {
            return (this.bitField0_ & 1) == 1;
        }

        @Override
        public AudioApplicationType getApplication() {
            AudioApplicationType result = AudioApplicationType.valueOf(this.application_);
            return result == null ? AudioApplicationType.OPUS_APPLICATION_VOIP : result;
        }

        @Override
        public boolean hasBitrate() {
            return (this.bitField0_ & 2) == 2;
        }

        @Override
        public int getBitrate() {
            return this.bitrate_;
        }

        @Override
        public boolean hasChannels() {
            return (this.bitField0_ & 4) == 4;
        }

        @Override
        public int getChannels() {
            return this.channels_;
        }

        @Override
        public boolean hasComplexity() {
            return (this.bitField0_ & 8) == 8;
        }

        @Override
        public int getComplexity() {
            return this.complexity_;
        }

        @Override
        public boolean hasMsPerFrame() {
            return (this.bitField0_ & 16) == 16;
        }

        @Override
        public int getMsPerFrame() {
            return this.msPerFrame_;
        }

        @Override
        public boolean hasSampleFreq() {
            return (this.bitField0_ & 32) == 32;
        }

        @Override
        public int getSampleFreq() {
            return this.sampleFreq_;
        }

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            if (!this.hasApplication()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!this.hasBitrate()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!this.hasChannels()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!this.hasComplexity()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!this.hasMsPerFrame()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            if (!this.hasSampleFreq()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.writeEnum(1, this.application_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeInt32(2, this.bitrate_);
            }
            if ((this.bitField0_ & 4) == 4) {
                output.writeInt32(3, this.channels_);
            }
            if ((this.bitField0_ & 8) == 8) {
                output.writeInt32(4, this.complexity_);
            }
            if ((this.bitField0_ & 16) == 16) {
                output.writeInt32(5, this.msPerFrame_);
            }
            if ((this.bitField0_ & 32) == 32) {
                output.writeInt32(6, this.sampleFreq_);
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size += CodedOutputStream.computeEnumSize(1, this.application_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += CodedOutputStream.computeInt32Size(2, this.bitrate_);
            }
            if ((this.bitField0_ & 4) == 4) {
                size += CodedOutputStream.computeInt32Size(3, this.channels_);
            }
            if ((this.bitField0_ & 8) == 8) {
                size += CodedOutputStream.computeInt32Size(4, this.complexity_);
            }
            if ((this.bitField0_ & 16) == 16) {
                size += CodedOutputStream.computeInt32Size(5, this.msPerFrame_);
            }
            if ((this.bitField0_ & 32) == 32) {
                size += CodedOutputStream.computeInt32Size(6, this.sampleFreq_);
            }
            this.memoizedSize = size += this.unknownFields.getSerializedSize();
            return size;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof AudioEncoderPara)) {
                return super.equals(obj);
            }
            AudioEncoderPara other = (AudioEncoderPara)obj;
            boolean result = true;
            result = result && this.hasApplication() == other.hasApplication();
            if (this.hasApplication()) {
                result = result && this.application_ == other.application_;
            }
            result = result && this.hasBitrate() == other.hasBitrate();
            if (this.hasBitrate()) {
                result = result && this.getBitrate() == other.getBitrate();
            }
            result = result && this.hasChannels() == other.hasChannels();
            if (this.hasChannels()) {
                result = result && this.getChannels() == other.getChannels();
            }
            result = result && this.hasComplexity() == other.hasComplexity();
            if (this.hasComplexity()) {
                result = result && this.getComplexity() == other.getComplexity();
            }
            result = result && this.hasMsPerFrame() == other.hasMsPerFrame();
            if (this.hasMsPerFrame()) {
                result = result && this.getMsPerFrame() == other.getMsPerFrame();
            }
            result = result && this.hasSampleFreq() == other.hasSampleFreq();
            if (this.hasSampleFreq()) {
                result = result && this.getSampleFreq() == other.getSampleFreq();
            }
            result = result && this.unknownFields.equals(other.unknownFields);
            return result;
        }

        @Override
        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            }
            int hash = 779 + AudioEncoderPara.getDescriptor().hashCode();
            if (this.hasApplication()) {
                hash = 37 * hash + 1;
                hash = 53 * hash + this.application_;
            }
            if (this.hasBitrate()) {
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getBitrate();
            }
            if (this.hasChannels()) {
                hash = 37 * hash + 3;
                hash = 53 * hash + this.getChannels();
            }
            if (this.hasComplexity()) {
                hash = 37 * hash + 4;
                hash = 53 * hash + this.getComplexity();
            }
            if (this.hasMsPerFrame()) {
                hash = 37 * hash + 5;
                hash = 53 * hash + this.getMsPerFrame();
            }
            if (this.hasSampleFreq()) {
                hash = 37 * hash + 6;
                hash = 53 * hash + this.getSampleFreq();
            }
            this.memoizedHashCode = hash = 29 * hash + this.unknownFields.hashCode();
            return hash;
        }

        public static AudioEncoderPara parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static AudioEncoderPara parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static AudioEncoderPara parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static AudioEncoderPara parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static AudioEncoderPara parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static AudioEncoderPara parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static AudioEncoderPara parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static AudioEncoderPara parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static AudioEncoderPara parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static AudioEncoderPara parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static AudioEncoderPara parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static AudioEncoderPara parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        @Override
        public Builder newBuilderForType() {
            return AudioEncoderPara.newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(AudioEncoderPara prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public static AudioEncoderPara getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<AudioEncoderPara> parser() {
            return PARSER;
        }

        @Override
        public Parser<AudioEncoderPara> getParserForType() {
            return PARSER;
        }

        @Override
        public AudioEncoderPara getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static enum AudioApplicationType implements ProtocolMessageEnum
        {
            OPUS_APPLICATION_VOIP(2048),
            OPUS_APPLICATION_AUDIO(2049);

            public static final int OPUS_APPLICATION_VOIP_VALUE = 2048;
            public static final int OPUS_APPLICATION_AUDIO_VALUE = 2049;
            private static final AudioApplicationType[] VALUES;
            private final int value;

            @Override
            public final int getNumber() {
                return this.value;
            }

            @Deprecated
            public static AudioApplicationType valueOf(int value) {
                return AudioApplicationType.forNumber(value);
            }

            public static AudioApplicationType forNumber(int value) {
                switch (value) {
                    case 2048: {
                        return OPUS_APPLICATION_VOIP;
                    }
                    case 2049: {
                        return OPUS_APPLICATION_AUDIO;
                    }
                }
                return null;
            }

            public static Internal.EnumLiteMap<AudioApplicationType> internalGetValueMap() {
                return internalValueMap;
            }

            @Override
            public final Descriptors.EnumValueDescriptor getValueDescriptor() {
                return AudioApplicationType.getDescriptor().getValues().get(this.ordinal());
            }

            @Override
            public final Descriptors.EnumDescriptor getDescriptorForType() {
                return AudioApplicationType.getDescriptor();
            }

            public static final Descriptors.EnumDescriptor getDescriptor() {
                return AudioEncoderPara.getDescriptor().getEnumTypes().get(0);
            }

            public static AudioApplicationType valueOf(Descriptors.EnumValueDescriptor desc) {
                if (desc.getType() != AudioApplicationType.getDescriptor()) {
                    throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
                }
                return VALUES[desc.getIndex()];
            }

            private AudioApplicationType(int value) {
                this.value = value;
            }

            static {
                VALUES = AudioApplicationType.values();
            }

            private static final Internal.EnumLiteMap<AudioApplicationType> internalValueMap = new Internal.EnumLiteMap<AudioApplicationType>(){

                @Override
                public AudioApplicationType findValueByNumber(int number) {
                    return AudioApplicationType.forNumber(number);
                }
            };
        }

        public static final class Builder
                extends GeneratedMessageV3.Builder<Builder>
                implements AudioEncoderParaOrBuilder {
            private int bitField0_;
            private int application_ = 2048;
            private int bitrate_;
            private int channels_;
            private int complexity_;
            private int msPerFrame_;
            private int sampleFreq_;

            public static final Descriptors.Descriptor getDescriptor() {
                return PBAudioUpload.internal_static_AudioEncoderPara_descriptor;
            }

            @Override
            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return PBAudioUpload.internal_static_AudioEncoderPara_fieldAccessorTable.ensureFieldAccessorsInitialized(AudioEncoderPara.class, Builder.class);
            }

            private Builder() {
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (AudioEncoderPara.alwaysUseFieldBuilders) {
                }
            }

            @Override
            public Builder clear() {
                super.clear();
                this.application_ = 2048;
                this.bitField0_ &= 0xFFFFFFFE;
                this.bitrate_ = 0;
                this.bitField0_ &= 0xFFFFFFFD;
                this.channels_ = 0;
                this.bitField0_ &= 0xFFFFFFFB;
                this.complexity_ = 0;
                this.bitField0_ &= 0xFFFFFFF7;
                this.msPerFrame_ = 0;
                this.bitField0_ &= 0xFFFFFFEF;
                this.sampleFreq_ = 0;
                this.bitField0_ &= 0xFFFFFFDF;
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return PBAudioUpload.internal_static_AudioEncoderPara_descriptor;
            }

            @Override
            public AudioEncoderPara getDefaultInstanceForType() {
                return AudioEncoderPara.getDefaultInstance();
            }

            @Override
            public AudioEncoderPara build() {
                AudioEncoderPara result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public AudioEncoderPara buildPartial() {
                AudioEncoderPara result = new AudioEncoderPara(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ |= 1;
                }
                result.application_ = this.application_;
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }
                result.bitrate_ = this.bitrate_;
                if ((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }
                result.channels_ = this.channels_;
                if ((from_bitField0_ & 8) == 8) {
                    to_bitField0_ |= 8;
                }
                result.complexity_ = this.complexity_;
                if ((from_bitField0_ & 0x10) == 16) {
                    to_bitField0_ |= 0x10;
                }
                result.msPerFrame_ = this.msPerFrame_;
                if ((from_bitField0_ & 0x20) == 32) {
                    to_bitField0_ |= 0x20;
                }
                result.sampleFreq_ = this.sampleFreq_;
                result.bitField0_ = to_bitField0_;
                this.onBuilt();
                return result;
            }

            @Override
            public Builder clone() {
                return (Builder)super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder)super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder)super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder)super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder)super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder)super.addRepeatedField(field, value);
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
                if (other instanceof AudioEncoderPara) {
                    return this.mergeFrom((AudioEncoderPara)other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(AudioEncoderPara other) {
                if (other == AudioEncoderPara.getDefaultInstance()) {
                    return this;
                }
                if (other.hasApplication()) {
                    this.setApplication(other.getApplication());
                }
                if (other.hasBitrate()) {
                    this.setBitrate(other.getBitrate());
                }
                if (other.hasChannels()) {
                    this.setChannels(other.getChannels());
                }
                if (other.hasComplexity()) {
                    this.setComplexity(other.getComplexity());
                }
                if (other.hasMsPerFrame()) {
                    this.setMsPerFrame(other.getMsPerFrame());
                }
                if (other.hasSampleFreq()) {
                    this.setSampleFreq(other.getSampleFreq());
                }
                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                if (!this.hasApplication()) {
                    return false;
                }
                if (!this.hasBitrate()) {
                    return false;
                }
                if (!this.hasChannels()) {
                    return false;
                }
                if (!this.hasComplexity()) {
                    return false;
                }
                if (!this.hasMsPerFrame()) {
                    return false;
                }
                return this.hasSampleFreq();
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                AudioEncoderPara parsedMessage = null;
                try {
                    parsedMessage = (AudioEncoderPara)PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e) {
                    parsedMessage = (AudioEncoderPara)e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                }
                finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public boolean hasApplication() {
                return (this.bitField0_ & 1) == 1;
            }

            @Override
            public AudioApplicationType getApplication() {
                AudioApplicationType result = AudioApplicationType.valueOf(this.application_);
                return result == null ? AudioApplicationType.OPUS_APPLICATION_VOIP : result;
            }

            public Builder setApplication(AudioApplicationType value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 1;
                this.application_ = value.getNumber();
                this.onChanged();
                return this;
            }

            public Builder clearApplication() {
                this.bitField0_ &= 0xFFFFFFFE;
                this.application_ = 2048;
                this.onChanged();
                return this;
            }

            @Override
            public boolean hasBitrate() {
                return (this.bitField0_ & 2) == 2;
            }

            @Override
            public int getBitrate() {
                return this.bitrate_;
            }

            public Builder setBitrate(int value) {
                this.bitField0_ |= 2;
                this.bitrate_ = value;
                this.onChanged();
                return this;
            }

            public Builder clearBitrate() {
                this.bitField0_ &= 0xFFFFFFFD;
                this.bitrate_ = 0;
                this.onChanged();
                return this;
            }

            @Override
            public boolean hasChannels() {
                return (this.bitField0_ & 4) == 4;
            }

            @Override
            public int getChannels() {
                return this.channels_;
            }

            public Builder setChannels(int value) {
                this.bitField0_ |= 4;
                this.channels_ = value;
                this.onChanged();
                return this;
            }

            public Builder clearChannels() {
                this.bitField0_ &= 0xFFFFFFFB;
                this.channels_ = 0;
                this.onChanged();
                return this;
            }

            @Override
            public boolean hasComplexity() {
                return (this.bitField0_ & 8) == 8;
            }

            @Override
            public int getComplexity() {
                return this.complexity_;
            }

            public Builder setComplexity(int value) {
                this.bitField0_ |= 8;
                this.complexity_ = value;
                this.onChanged();
                return this;
            }

            public Builder clearComplexity() {
                this.bitField0_ &= 0xFFFFFFF7;
                this.complexity_ = 0;
                this.onChanged();
                return this;
            }

            @Override
            public boolean hasMsPerFrame() {
                return (this.bitField0_ & 0x10) == 16;
            }

            @Override
            public int getMsPerFrame() {
                return this.msPerFrame_;
            }

            public Builder setMsPerFrame(int value) {
                this.bitField0_ |= 0x10;
                this.msPerFrame_ = value;
                this.onChanged();
                return this;
            }

            public Builder clearMsPerFrame() {
                this.bitField0_ &= 0xFFFFFFEF;
                this.msPerFrame_ = 0;
                this.onChanged();
                return this;
            }

            @Override
            public boolean hasSampleFreq() {
                return (this.bitField0_ & 0x20) == 32;
            }

            @Override
            public int getSampleFreq() {
                return this.sampleFreq_;
            }

            public Builder setSampleFreq(int value) {
                this.bitField0_ |= 0x20;
                this.sampleFreq_ = value;
                this.onChanged();
                return this;
            }

            public Builder clearSampleFreq() {
                this.bitField0_ &= 0xFFFFFFDF;
                this.sampleFreq_ = 0;
                this.onChanged();
                return this;
            }
        }

    }

}
