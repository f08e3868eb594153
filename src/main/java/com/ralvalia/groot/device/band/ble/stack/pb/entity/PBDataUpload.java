package com.ralvalia.groot.device.band.ble.stack.pb.entity;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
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
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class PBDataUpload {
    private static final Descriptors.Descriptor internal_static_DataRecord_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_DataRecord_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_DataSet_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_DataSet_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_UploadDataStartParam_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_UploadDataStartParam_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    static {
        String[] strArr = {"\n\u0010DataUpload.proto\"\u008e\u0001\n\nDataRecord\u0012'\n\tdata_type\u0018\u0001 \u0002(\u000e2\u0014.DataRecord.DataType\u0012\u000b\n\u0003val\u0018\u0002 \u0002(\f\"J\n\bDataType\u0012\u0007\n\u0003LOG\u0010\u0000\u0012\u000f\n\u000bBODY_STATUS\u0010\u0001\u0012\u0010\n\fSLEEP_STATUS\u0010\u0002\u0012\u0012\n\u000eDEV_STATISTICS\u0010\u0003\"4\n\u0007DataSet\u0012\u000b\n\u0003did\u0018\u0001 \u0002(\t\u0012\u001c\n\u0007records\u0018\u0002 \u0003(\u000b2\u000b.DataRecord\"+\n\u0014UploadDataStartParam\u0012\u0013\n\u000bdataset_num\u0018\u0001 \u0002(\u0005B?\n/com.ryeex.groot.device.wear.ble.stack.pb.entityB\fPBDataUpload"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            @Override
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor fileDescriptor) {
                PBDataUpload.descriptor = fileDescriptor;
                return null;
            }
        };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(strArr, new Descriptors.FileDescriptor[0], assigner);
        Descriptors.Descriptor dataRecordDescriptor = getDescriptor().getMessageTypes().get(0);
        internal_static_DataRecord_descriptor = dataRecordDescriptor;
        internal_static_DataRecord_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(dataRecordDescriptor, new String[]{"DataType", "Val"});
        Descriptors.Descriptor dataSetDescriptor = getDescriptor().getMessageTypes().get(1);
        internal_static_DataSet_descriptor = dataSetDescriptor;
        internal_static_DataSet_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(dataSetDescriptor, new String[]{"Did", "Records"});
        Descriptors.Descriptor uploadDataStartParamDescriptor = getDescriptor().getMessageTypes().get(2);
        internal_static_UploadDataStartParam_descriptor = uploadDataStartParamDescriptor;
        internal_static_UploadDataStartParam_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(uploadDataStartParamDescriptor, new String[]{"DatasetNum"});
    }

    private PBDataUpload() {
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistry extensionRegistry) {
        registerAllExtensions((ExtensionRegistryLite) extensionRegistry);
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    public interface DataRecordOrBuilder extends MessageOrBuilder {
        DataRecord.DataType getDataType();

        ByteString getVal();

        boolean hasDataType();

        boolean hasVal();
    }

    public static final class DataRecord extends GeneratedMessageV3 implements DataRecordOrBuilder {
        public static final int DATA_TYPE_FIELD_NUMBER = 1;
        public static final int VAL_FIELD_NUMBER = 2;
        private static final DataRecord DEFAULT_INSTANCE = new DataRecord();
        @Deprecated
        public static final Parser<DataRecord> PARSER = new AbstractParser<DataRecord>() {
            @Override
            public DataRecord parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
                return new DataRecord(codedInputStream, extensionRegistryLite);
            }
        };
        private static final long serialVersionUID = 0;
        private int bitField0_;
        private int dataType_;
        private byte memoizedIsInitialized = -1;
        private ByteString val_;

        private DataRecord() {
            this.dataType_ = 0;
            this.val_ = ByteString.EMPTY;
        }

        private DataRecord(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private DataRecord(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistryLite);
            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int readTag = codedInputStream.readTag();
                        if (readTag == 0) {
                            done = true;
                        } else if (readTag == 8) {
                            int readEnum = codedInputStream.readEnum();
                            // Unknown enum numbers are kept as unknown varint fields
                            if (DataType.valueOf(readEnum) == null) {
                                unknownFieldsBuilder.mergeVarintField(1, readEnum);
                            } else {
                                this.bitField0_ |= 1;
                                this.dataType_ = readEnum;
                            }
                        } else if (readTag == 18) {
                            this.bitField0_ |= 2;
                            this.val_ = codedInputStream.readBytes();
                        } else if (!parseUnknownField(codedInputStream, unknownFieldsBuilder, extensionRegistryLite, readTag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable t) {
                    this.unknownFields = unknownFieldsBuilder.build();
                    makeExtensionsImmutable();
                    throw t;
                }
            }
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }

        public static DataRecord getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return internal_static_DataRecord_descriptor;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(DataRecord dataRecord) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(dataRecord);
        }

        public static DataRecord parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
        }

        public static DataRecord parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
        }

        public static DataRecord parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(byteBuffer);
        }

        public static DataRecord parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
        }

        public static DataRecord parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(byteString);
        }

        public static DataRecord parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(byteString, extensionRegistryLite);
        }

        public static DataRecord parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
        }

        public static DataRecord parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
        }

        public static DataRecord parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
        }

        public static DataRecord parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
        }

        public static DataRecord parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static DataRecord parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistryLite);
        }

        public static Parser<DataRecord> parser() {
            return PARSER;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof DataRecord)) {
                return super.equals(obj);
            }
            DataRecord dataRecord = (DataRecord) obj;
            boolean dataTypeEqual = hasDataType() == dataRecord.hasDataType();
            if (hasDataType()) {
                dataTypeEqual = dataTypeEqual && this.dataType_ == dataRecord.dataType_;
            }
            boolean valEqual = dataTypeEqual && hasVal() == dataRecord.hasVal();
            if (hasVal()) {
                valEqual = valEqual && getVal().equals(dataRecord.getVal());
            }
            return valEqual && this.unknownFields.equals(dataRecord.unknownFields);
        }

        @Override
        public DataType getDataType() {
            DataType type = DataType.valueOf(this.dataType_);
            return type == null ? DataType.LOG : type;
        }

        @Override
        public DataRecord getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public Parser<DataRecord> getParserForType() {
            return PARSER;
        }

        @Override
        public int getSerializedSize() {
            int memoized = this.memoizedSize;
            if (memoized != -1) {
                return memoized;
            }
            int size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size = 0 + CodedOutputStream.computeEnumSize(1, this.dataType_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += CodedOutputStream.computeBytesSize(2, this.val_);
            }
            int serializedSize = size + this.unknownFields.getSerializedSize();
            this.memoizedSize = serializedSize;
            return serializedSize;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        @Override
        public ByteString getVal() {
            return this.val_;
        }

        @Override
        public boolean hasDataType() {
            return (this.bitField0_ & 1) == 1;
        }

        @Override
        public boolean hasVal() {
            return (this.bitField0_ & 2) == 2;
        }

        @Override
        public int hashCode() {
            int memoized = this.memoizedHashCode;
            if (memoized != 0) {
                return memoized;
            }
            int hashCode = 779 + getDescriptor().hashCode();
            if (hasDataType()) {
                hashCode = (((hashCode * 37) + 1) * 53) + this.dataType_;
            }
            if (hasVal()) {
                hashCode = (((hashCode * 37) + 2) * 53) + getVal().hashCode();
            }
            int result = (hashCode * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = result;
            return result;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_DataRecord_fieldAccessorTable.ensureFieldAccessorsInitialized(DataRecord.class, Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            byte memoized = this.memoizedIsInitialized;
            if (memoized == 1) {
                return true;
            }
            if (memoized == 0) {
                return false;
            }
            if (!hasDataType()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if (!hasVal()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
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
        public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                codedOutputStream.writeEnum(1, this.dataType_);
            }
            if ((this.bitField0_ & 2) == 2) {
                codedOutputStream.writeBytes(2, this.val_);
            }
            this.unknownFields.writeTo(codedOutputStream);
        }

        public enum DataType implements ProtocolMessageEnum {
            LOG(0),
            BODY_STATUS(1),
            SLEEP_STATUS(2),
            DEV_STATISTICS(3);

            public static final int BODY_STATUS_VALUE = 1;
            public static final int DEV_STATISTICS_VALUE = 3;
            public static final int LOG_VALUE = 0;
            public static final int SLEEP_STATUS_VALUE = 2;
            private static final Internal.EnumLiteMap<DataType> internalValueMap = new Internal.EnumLiteMap<DataType>() {
                @Override
                public DataType findValueByNumber(int i) {
                    return DataType.forNumber(i);
                }
            };
            private static final DataType[] VALUES = values();
            private final int value;

            private DataType(int i) {
                this.value = i;
            }

            public static DataType forNumber(int i) {
                if (i == 0) {
                    return LOG;
                }
                if (i == 1) {
                    return BODY_STATUS;
                }
                if (i == 2) {
                    return SLEEP_STATUS;
                }
                if (i != 3) {
                    return null;
                }
                return DEV_STATISTICS;
            }

            public static final Descriptors.EnumDescriptor getDescriptor() {
                return DataRecord.getDescriptor().getEnumTypes().get(0);
            }

            public static Internal.EnumLiteMap<DataType> internalGetValueMap() {
                return internalValueMap;
            }

            @Deprecated
            public static DataType valueOf(int i) {
                return forNumber(i);
            }

            public static DataType valueOf(Descriptors.EnumValueDescriptor enumValueDescriptor) {
                if (enumValueDescriptor.getType() == getDescriptor()) {
                    return VALUES[enumValueDescriptor.getIndex()];
                }
                throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
            }

            @Override
            public final Descriptors.EnumDescriptor getDescriptorForType() {
                return getDescriptor();
            }

            @Override
            public final int getNumber() {
                return this.value;
            }

            @Override
            public final Descriptors.EnumValueDescriptor getValueDescriptor() {
                return getDescriptor().getValues().get(ordinal());
            }
        }

        @Override
        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
            return new Builder(builderParent);
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements DataRecordOrBuilder {
            private int bitField0_;
            private int dataType_ = 0;
            private ByteString val_ = ByteString.EMPTY;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent builderParent) {
                super(builderParent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return PBDataUpload.internal_static_DataRecord_descriptor;
            }

            private void maybeForceBuilderInitialization() {
                boolean unused = GeneratedMessageV3.alwaysUseFieldBuilders;
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
                return super.addRepeatedField(fieldDescriptor, obj);
            }

            @Override
            public DataRecord build() {
                DataRecord buildPartial = buildPartial();
                if (buildPartial.isInitialized()) {
                    return buildPartial;
                }
                throw AbstractMessage.Builder.newUninitializedMessageException(buildPartial);
            }

            @Override
            public DataRecord buildPartial() {
                DataRecord dataRecord = new DataRecord(this);
                int fromBits = this.bitField0_;
                int toBits = 0;
                if ((fromBits & 1) == 1) {
                    dataRecord.dataType_ = this.dataType_;
                    toBits = 0 | 1;
                } else {
                    dataRecord.dataType_ = 0;
                }
                if ((fromBits & 2) == 2) {
                    dataRecord.val_ = this.val_;
                    toBits |= 2;
                } else {
                    dataRecord.val_ = ByteString.EMPTY;
                }
                dataRecord.bitField0_ = toBits;
                onBuilt();
                return dataRecord;
            }

            @Override
            public Builder clear() {
                super.clear();
                this.dataType_ = 0;
                this.bitField0_ &= -2;
                this.val_ = ByteString.EMPTY;
                this.bitField0_ &= -3;
                return this;
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor fieldDescriptor) {
                return super.clearField(fieldDescriptor);
            }

            public Builder clearDataType() {
                this.bitField0_ &= -2;
                this.dataType_ = 0;
                onChanged();
                return this;
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneofDescriptor) {
                return super.clearOneof(oneofDescriptor);
            }

            public Builder clearVal() {
                this.bitField0_ &= -3;
                this.val_ = DataRecord.getDefaultInstance().getVal();
                onChanged();
                return this;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public DataRecord getDefaultInstanceForType() {
                return DataRecord.getDefaultInstance();
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return PBDataUpload.internal_static_DataRecord_descriptor;
            }

            @Override
            public DataType getDataType() {
                DataType type = DataType.valueOf(this.dataType_);
                return type == null ? DataType.LOG : type;
            }

            @Override
            public ByteString getVal() {
                return this.val_;
            }

            @Override
            public boolean hasDataType() {
                return (this.bitField0_ & 1) == 1;
            }

            @Override
            public boolean hasVal() {
                return (this.bitField0_ & 2) == 2;
            }

            @Override
            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return PBDataUpload.internal_static_DataRecord_fieldAccessorTable.ensureFieldAccessorsInitialized(DataRecord.class, Builder.class);
            }

            @Override
            public final boolean isInitialized() {
                if (!hasDataType()) {
                    return false;
                }
                return hasVal();
            }

            public Builder mergeFrom(DataRecord dataRecord) {
                if (dataRecord == DataRecord.getDefaultInstance()) {
                    return this;
                }
                if (dataRecord.hasDataType()) {
                    setDataType(dataRecord.getDataType());
                }
                if (dataRecord.hasVal()) {
                    setVal(dataRecord.getVal());
                }
                mergeUnknownFields(dataRecord.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public Builder mergeFrom(Message message) {
                if (message instanceof DataRecord) {
                    return mergeFrom((DataRecord) message);
                }
                super.mergeFrom(message);
                return this;
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
                return super.mergeUnknownFields(unknownFieldSet);
            }

            public Builder setDataType(DataType dataType) {
                Objects.requireNonNull(dataType);
                this.bitField0_ |= 1;
                this.dataType_ = dataType.getNumber();
                onChanged();
                return this;
            }

            public Builder setVal(ByteString byteString) {
                Objects.requireNonNull(byteString);
                this.bitField0_ |= 2;
                this.val_ = byteString;
                onChanged();
                return this;
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
                return super.setField(fieldDescriptor, obj);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, int i, Object obj) {
                return super.setRepeatedField(fieldDescriptor, i, obj);
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
                return super.setUnknownFields(unknownFieldSet);
            }

            @Override
            public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
                DataRecord parsedMessage = null;
                try {
                    parsedMessage = DataRecord.PARSER.parsePartialFrom(codedInputStream, extensionRegistryLite);
                } catch (InvalidProtocolBufferException e) {
                    // Merge whatever was parsed before the failure
                    parsedMessage = (DataRecord) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }
        }
    }

    public interface DataSetOrBuilder extends MessageOrBuilder {
        String getDid();

        ByteString getDidBytes();

        DataRecord getRecords(int i);

        int getRecordsCount();

        List<DataRecord> getRecordsList();

        DataRecordOrBuilder getRecordsOrBuilder(int i);

        List<? extends DataRecordOrBuilder> getRecordsOrBuilderList();

        boolean hasDid();
    }

    public static final class DataSet extends GeneratedMessageV3 implements DataSetOrBuilder {
        public static final int DID_FIELD_NUMBER = 1;
        public static final int RECORDS_FIELD_NUMBER = 2;
        private static final DataSet DEFAULT_INSTANCE = new DataSet();
        @Deprecated
        public static final Parser<DataSet> PARSER = new AbstractParser<DataSet>() {
            @Override
            public DataSet parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
                return new DataSet(codedInputStream, extensionRegistryLite);
            }
        };
        private static final long serialVersionUID = 0;
        private int bitField0_;
        private volatile Object did_;
        private byte memoizedIsInitialized = -1;
        private List<DataRecord> records_;

        private DataSet() {
            this.did_ = "";
            this.records_ = Collections.emptyList();
        }

        private DataSet(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private DataSet(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistryLite);
            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
            boolean done = false;
            int mutableBits = 0;
            while (!done) {
                try {
                    try {
                        int readTag = codedInputStream.readTag();
                        if (readTag == 0) {
                            done = true;
                        } else if (readTag == 10) {
                            ByteString readBytes = codedInputStream.readBytes();
                            this.bitField0_ |= 1;
                            this.did_ = readBytes;
                        } else if (readTag == 18) {
                            if ((mutableBits & 2) != 2) {
                                this.records_ = new ArrayList<>();
                                mutableBits |= 2;
                            }
                            this.records_.add(codedInputStream.readMessage(DataRecord.PARSER, extensionRegistryLite));
                        } else if (!parseUnknownField(codedInputStream, unknownFieldsBuilder, extensionRegistryLite, readTag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable t) {
                    if ((mutableBits & 2) == 2) {
                        this.records_ = Collections.unmodifiableList(this.records_);
                    }
                    this.unknownFields = unknownFieldsBuilder.build();
                    makeExtensionsImmutable();
                    throw t;
                }
            }
            if ((mutableBits & 2) == 2) {
                this.records_ = Collections.unmodifiableList(this.records_);
            }
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }

        public static DataSet getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return internal_static_DataSet_descriptor;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(DataSet dataSet) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(dataSet);
        }

        public static DataSet parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
        }

        public static DataSet parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
        }

        public static DataSet parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(byteBuffer);
        }

        public static DataSet parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
        }

        public static DataSet parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(byteString);
        }

        public static DataSet parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(byteString, extensionRegistryLite);
        }

        public static DataSet parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
        }

        public static DataSet parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
        }

        public static DataSet parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
        }

        public static DataSet parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
        }

        public static DataSet parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static DataSet parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistryLite);
        }

        public static Parser<DataSet> parser() {
            return PARSER;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof DataSet)) {
                return super.equals(obj);
            }
            DataSet dataSet = (DataSet) obj;
            boolean didEqual = hasDid() == dataSet.hasDid();
            if (hasDid()) {
                didEqual = didEqual && getDid().equals(dataSet.getDid());
            }
            return (didEqual && getRecordsList().equals(dataSet.getRecordsList())) && this.unknownFields.equals(dataSet.unknownFields);
        }

        @Override
        public String getDid() {
            Object obj = this.did_;
            if (obj instanceof String) {
                return (String) obj;
            }
            ByteString byteString = (ByteString) obj;
            String stringUtf8 = byteString.toStringUtf8();
            if (byteString.isValidUtf8()) {
                this.did_ = stringUtf8;
            }
            return stringUtf8;
        }

        @Override
        public ByteString getDidBytes() {
            Object obj = this.did_;
            if (!(obj instanceof String)) {
                return (ByteString) obj;
            }
            ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
            this.did_ = copyFromUtf8;
            return copyFromUtf8;
        }

        @Override
        public DataSet getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public Parser<DataSet> getParserForType() {
            return PARSER;
        }

        @Override
        public DataRecord getRecords(int i) {
            return this.records_.get(i);
        }

        @Override
        public int getRecordsCount() {
            return this.records_.size();
        }

        @Override
        public List<DataRecord> getRecordsList() {
            return this.records_;
        }

        @Override
        public DataRecordOrBuilder getRecordsOrBuilder(int i) {
            return this.records_.get(i);
        }

        @Override
        public List<? extends DataRecordOrBuilder> getRecordsOrBuilderList() {
            return this.records_;
        }

        @Override
        public int getSerializedSize() {
            int memoized = this.memoizedSize;
            if (memoized != -1) {
                return memoized;
            }
            int computeStringSize = (this.bitField0_ & 1) == 1 ? GeneratedMessageV3.computeStringSize(1, this.did_) + 0 : 0;
            for (int i = 0; i < this.records_.size(); i++) {
                computeStringSize += CodedOutputStream.computeMessageSize(2, this.records_.get(i));
            }
            int serializedSize = computeStringSize + this.unknownFields.getSerializedSize();
            this.memoizedSize = serializedSize;
            return serializedSize;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        @Override
        public boolean hasDid() {
            return (this.bitField0_ & 1) == 1;
        }

        @Override
        public int hashCode() {
            int memoized = this.memoizedHashCode;
            if (memoized != 0) {
                return memoized;
            }
            int hashCode = 779 + getDescriptor().hashCode();
            if (hasDid()) {
                hashCode = (((hashCode * 37) + 1) * 53) + getDid().hashCode();
            }
            if (getRecordsCount() > 0) {
                hashCode = (((hashCode * 37) + 2) * 53) + getRecordsList().hashCode();
            }
            int result = (hashCode * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = result;
            return result;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return internal_static_DataSet_fieldAccessorTable.ensureFieldAccessorsInitialized(DataSet.class, Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            byte memoized = this.memoizedIsInitialized;
            if (memoized == 1) {
                return true;
            }
            if (memoized == 0) {
                return false;
            }
            if (!hasDid()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            for (int i = 0; i < getRecordsCount(); i++) {
                if (!getRecords(i).isInitialized()) {
                    this.memoizedIsInitialized = 0;
                    return false;
                }
            }
            this.memoizedIsInitialized = 1;
            return true;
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
        public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                GeneratedMessageV3.writeString(codedOutputStream, 1, this.did_);
            }
            for (int i = 0; i < this.records_.size(); i++) {
                codedOutputStream.writeMessage(2, this.records_.get(i));
            }
            this.unknownFields.writeTo(codedOutputStream);
        }

        @Override
        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
            return new Builder(builderParent);
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements DataSetOrBuilder {
            private int bitField0_;
            private Object did_ = "";
            private RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> recordsBuilder_;
            private List<DataRecord> records_ = Collections.emptyList();

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent builderParent) {
                super(builderParent);
                maybeForceBuilderInitialization();
            }

            private void ensureRecordsIsMutable() {
                if ((this.bitField0_ & 2) != 2) {
                    this.records_ = new ArrayList<>(this.records_);
                    this.bitField0_ |= 2;
                }
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return PBDataUpload.internal_static_DataSet_descriptor;
            }

            private RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> getRecordsFieldBuilder() {
                if (this.recordsBuilder_ == null) {
                    this.recordsBuilder_ = new RepeatedFieldBuilderV3<>(this.records_, (this.bitField0_ & 2) == 2, getParentForChildren(), isClean());
                    this.records_ = null;
                }
                return this.recordsBuilder_;
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                    getRecordsFieldBuilder();
                }
            }

            public Builder addAllRecords(Iterable<? extends DataRecord> iterable) {
                RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> repeatedFieldBuilderV3 = this.recordsBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    ensureRecordsIsMutable();
                    AbstractMessageLite.Builder.addAll(iterable, this.records_);
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.addAllMessages(iterable);
                }
                return this;
            }

            public Builder addRecords(int i, DataRecord.Builder builder) {
                RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> repeatedFieldBuilderV3 = this.recordsBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    ensureRecordsIsMutable();
                    this.records_.add(i, builder.build());
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.addMessage(i, builder.build());
                }
                return this;
            }

            public DataRecord.Builder addRecordsBuilder() {
                return getRecordsFieldBuilder().addBuilder(DataRecord.getDefaultInstance());
            }

            public DataRecord.Builder addRecordsBuilder(int i) {
                return getRecordsFieldBuilder().addBuilder(i, DataRecord.getDefaultInstance());
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
                return super.addRepeatedField(fieldDescriptor, obj);
            }

            @Override
            public DataSet build() {
                DataSet buildPartial = buildPartial();
                if (buildPartial.isInitialized()) {
                    return buildPartial;
                }
                throw AbstractMessage.Builder.newUninitializedMessageException(buildPartial);
            }

            @Override
            public DataSet buildPartial() {
                DataSet dataSet = new DataSet(this);
                int fromBits = this.bitField0_;
                int toBits = 1;
                if ((fromBits & 1) == 1) {
                    dataSet.did_ = this.did_;
                } else {
                    dataSet.did_ = "";
                    toBits = 0;
                }
                RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> repeatedFieldBuilderV3 = this.recordsBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    if ((this.bitField0_ & 2) == 2) {
                        this.records_ = Collections.unmodifiableList(this.records_);
                        this.bitField0_ &= -3;
                    }
                    dataSet.records_ = this.records_;
                } else {
                    dataSet.records_ = repeatedFieldBuilderV3.build();
                }
                dataSet.bitField0_ = toBits;
                onBuilt();
                return dataSet;
            }

            public Builder clearDid() {
                this.bitField0_ &= -2;
                this.did_ = DataSet.getDefaultInstance().getDid();
                onChanged();
                return this;
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneofDescriptor) {
                return super.clearOneof(oneofDescriptor);
            }

            public Builder clearRecords() {
                RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> repeatedFieldBuilderV3 = this.recordsBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    this.records_ = Collections.emptyList();
                    this.bitField0_ &= -3;
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.clear();
                }
                return this;
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public DataSet getDefaultInstanceForType() {
                return DataSet.getDefaultInstance();
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return PBDataUpload.internal_static_DataSet_descriptor;
            }

            @Override
            public String getDid() {
                Object obj = this.did_;
                if (obj instanceof String) {
                    return (String) obj;
                }
                ByteString byteString = (ByteString) obj;
                String stringUtf8 = byteString.toStringUtf8();
                if (byteString.isValidUtf8()) {
                    this.did_ = stringUtf8;
                }
                return stringUtf8;
            }

            @Override
            public ByteString getDidBytes() {
                Object obj = this.did_;
                if (!(obj instanceof String)) {
                    return (ByteString) obj;
                }
                ByteString copyFromUtf8 = ByteString.copyFromUtf8((String) obj);
                this.did_ = copyFromUtf8;
                return copyFromUtf8;
            }

            @Override
            public DataRecord getRecords(int i) {
                RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> repeatedFieldBuilderV3 = this.recordsBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    return this.records_.get(i);
                }
                return repeatedFieldBuilderV3.getMessage(i);
            }

            public DataRecord.Builder getRecordsBuilder(int i) {
                return getRecordsFieldBuilder().getBuilder(i);
            }

            public List<DataRecord.Builder> getRecordsBuilderList() {
                return getRecordsFieldBuilder().getBuilderList();
            }

            @Override
            public int getRecordsCount() {
                RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> repeatedFieldBuilderV3 = this.recordsBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    return this.records_.size();
                }
                return repeatedFieldBuilderV3.getCount();
            }

            @Override
            public List<DataRecord> getRecordsList() {
                RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> repeatedFieldBuilderV3 = this.recordsBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    return Collections.unmodifiableList(this.records_);
                }
                return repeatedFieldBuilderV3.getMessageList();
            }

            @Override
            public DataRecordOrBuilder getRecordsOrBuilder(int i) {
                RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> repeatedFieldBuilderV3 = this.recordsBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    return this.records_.get(i);
                }
                return repeatedFieldBuilderV3.getMessageOrBuilder(i);
            }

            @Override
            public List<? extends DataRecordOrBuilder> getRecordsOrBuilderList() {
                RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> repeatedFieldBuilderV3 = this.recordsBuilder_;
                if (repeatedFieldBuilderV3 != null) {
                    return repeatedFieldBuilderV3.getMessageOrBuilderList();
                }
                return Collections.unmodifiableList(this.records_);
            }

            @Override
            public boolean hasDid() {
                return (this.bitField0_ & 1) == 1;
            }

            @Override
            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return PBDataUpload.internal_static_DataSet_fieldAccessorTable.ensureFieldAccessorsInitialized(DataSet.class, Builder.class);
            }

            @Override
            public final boolean isInitialized() {
                if (!hasDid()) {
                    return false;
                }
                for (int i = 0; i < getRecordsCount(); i++) {
                    if (!getRecords(i).isInitialized()) {
                        return false;
                    }
                }
                return true;
            }

            public Builder mergeFrom(DataSet dataSet) {
                if (dataSet == DataSet.getDefaultInstance()) {
                    return this;
                }
                if (dataSet.hasDid()) {
                    this.bitField0_ |= 1;
                    this.did_ = dataSet.did_;
                    onChanged();
                }
                if (this.recordsBuilder_ == null) {
                    if (!dataSet.records_.isEmpty()) {
                        if (this.records_.isEmpty()) {
                            this.records_ = dataSet.records_;
                            this.bitField0_ &= -3;
                        } else {
                            ensureRecordsIsMutable();
                            this.records_.addAll(dataSet.records_);
                        }
                        onChanged();
                    }
                } else if (!dataSet.records_.isEmpty()) {
                    if (this.recordsBuilder_.isEmpty()) {
                        this.recordsBuilder_.dispose();
                        this.recordsBuilder_ = null;
                        this.records_ = dataSet.records_;
                        this.bitField0_ &= -3;
                        this.recordsBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? getRecordsFieldBuilder() : null;
                    } else {
                        this.recordsBuilder_.addAllMessages(dataSet.records_);
                    }
                }
                mergeUnknownFields(dataSet.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public Builder mergeFrom(Message message) {
                if (message instanceof DataSet) {
                    return mergeFrom((DataSet) message);
                }
                super.mergeFrom(message);
                return this;
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
                return super.mergeUnknownFields(unknownFieldSet);
            }

            public Builder removeRecords(int i) {
                RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> repeatedFieldBuilderV3 = this.recordsBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    ensureRecordsIsMutable();
                    this.records_.remove(i);
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.remove(i);
                }
                return this;
            }

            public Builder setDid(String str) {
                Objects.requireNonNull(str);
                this.bitField0_ |= 1;
                this.did_ = str;
                onChanged();
                return this;
            }

            public Builder setDidBytes(ByteString byteString) {
                Objects.requireNonNull(byteString);
                this.bitField0_ |= 1;
                this.did_ = byteString;
                onChanged();
                return this;
            }

            public Builder setRecords(int i, DataRecord dataRecord) {
                RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> repeatedFieldBuilderV3 = this.recordsBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    Objects.requireNonNull(dataRecord);
                    ensureRecordsIsMutable();
                    this.records_.set(i, dataRecord);
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.setMessage(i, dataRecord);
                }
                return this;
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
                return super.setField(fieldDescriptor, obj);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, int i, Object obj) {
                return super.setRepeatedField(fieldDescriptor, i, obj);
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
                return super.setUnknownFields(unknownFieldSet);
            }

            @Override
            public Builder clear() {
                super.clear();
                this.did_ = "";
                this.bitField0_ &= -2;
                RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> repeatedFieldBuilderV3 = this.recordsBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    this.records_ = Collections.emptyList();
                    this.bitField0_ &= -3;
                } else {
                    repeatedFieldBuilderV3.clear();
                }
                return this;
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor fieldDescriptor) {
                return super.clearField(fieldDescriptor);
            }

            public Builder setRecords(int i, DataRecord.Builder builder) {
                RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> repeatedFieldBuilderV3 = this.recordsBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    ensureRecordsIsMutable();
                    this.records_.set(i, builder.build());
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.setMessage(i, builder.build());
                }
                return this;
            }

            public Builder addRecords(DataRecord dataRecord) {
                RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> repeatedFieldBuilderV3 = this.recordsBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    Objects.requireNonNull(dataRecord);
                    ensureRecordsIsMutable();
                    this.records_.add(dataRecord);
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.addMessage(dataRecord);
                }
                return this;
            }

            public Builder addRecords(int i, DataRecord dataRecord) {
                RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> repeatedFieldBuilderV3 = this.recordsBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    Objects.requireNonNull(dataRecord);
                    ensureRecordsIsMutable();
                    this.records_.add(i, dataRecord);
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.addMessage(i, dataRecord);
                }
                return this;
            }

            public Builder addRecords(DataRecord.Builder builder) {
                RepeatedFieldBuilderV3<DataRecord, DataRecord.Builder, DataRecordOrBuilder> repeatedFieldBuilderV3 = this.recordsBuilder_;
                if (repeatedFieldBuilderV3 == null) {
                    ensureRecordsIsMutable();
                    this.records_.add(builder.build());
                    onChanged();
                } else {
                    repeatedFieldBuilderV3.addMessage(builder.build());
                }
                return this;
            }

            @Override
            public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
                DataSet parsedMessage = null;
                try {
                    parsedMessage = DataSet.PARSER.parsePartialFrom(codedInputStream, extensionRegistryLite);
                } catch (InvalidProtocolBufferException e) {
                    // Merge whatever was parsed before the failure
                    parsedMessage = (DataSet) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }
        }
    }

    public interface UploadDataStartParamOrBuilder extends MessageOrBuilder {
        int getDatasetNum();

        boolean hasDatasetNum();
    }

    public static final class UploadDataStartParam extends GeneratedMessageV3 implements UploadDataStartParamOrBuilder {
        public static final int DATASET_NUM_FIELD_NUMBER = 1;
        private static final UploadDataStartParam DEFAULT_INSTANCE = new UploadDataStartParam();
        @Deprecated
        public static final Parser<UploadDataStartParam> PARSER = new AbstractParser<UploadDataStartParam>() {
            @Override
            public UploadDataStartParam parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
                return new UploadDataStartParam(codedInputStream, extensionRegistryLite);
            }
        };
        private static final long serialVersionUID = 0;
        private int bitField0_;
        private int datasetNum_;
        private byte memoizedIsInitialized = -1;

        private UploadDataStartParam() {
        }

        private UploadDataStartParam(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistryLite);
            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int readTag = codedInputStream.readTag();
                        if (readTag == 0) {
                            done = true;
                        } else if (readTag == 8) {
                            this.bitField0_ |= 1;
                            this.datasetNum_ = codedInputStream.readInt32();
                        } else if (!parseUnknownField(codedInputStream, unknownFieldsBuilder, extensionRegistryLite, readTag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable t) {
                    this.unknownFields = unknownFieldsBuilder.build();
                    makeExtensionsImmutable();
                    throw t;
                }
            }
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }

        private UploadDataStartParam(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        public static UploadDataStartParam getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return PBDataUpload.internal_static_UploadDataStartParam_descriptor;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(UploadDataStartParam uploadDataStartParam) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(uploadDataStartParam);
        }

        public static UploadDataStartParam parseDelimitedFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream);
        }

        public static UploadDataStartParam parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, inputStream, extensionRegistryLite);
        }

        public static UploadDataStartParam parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(byteBuffer);
        }

        public static UploadDataStartParam parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(byteBuffer, extensionRegistryLite);
        }

        public static UploadDataStartParam parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(byteString);
        }

        public static UploadDataStartParam parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(byteString, extensionRegistryLite);
        }

        public static UploadDataStartParam parseFrom(CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream);
        }

        public static UploadDataStartParam parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, codedInputStream, extensionRegistryLite);
        }

        public static UploadDataStartParam parseFrom(InputStream inputStream) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, inputStream);
        }

        public static UploadDataStartParam parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, inputStream, extensionRegistryLite);
        }

        public static UploadDataStartParam parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static UploadDataStartParam parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistryLite);
        }

        public static Parser<UploadDataStartParam> parser() {
            return PARSER;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof UploadDataStartParam)) {
                return super.equals(obj);
            }
            UploadDataStartParam uploadDataStartParam = (UploadDataStartParam) obj;
            boolean datasetNumEqual = hasDatasetNum() == uploadDataStartParam.hasDatasetNum();
            if (hasDatasetNum()) {
                datasetNumEqual = datasetNumEqual && getDatasetNum() == uploadDataStartParam.getDatasetNum();
            }
            return datasetNumEqual && this.unknownFields.equals(uploadDataStartParam.unknownFields);
        }

        @Override
        public int getDatasetNum() {
            return this.datasetNum_;
        }

        @Override
        public UploadDataStartParam getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public Parser<UploadDataStartParam> getParserForType() {
            return PARSER;
        }

        @Override
        public int getSerializedSize() {
            int memoized = this.memoizedSize;
            if (memoized != -1) {
                return memoized;
            }
            int computeInt32Size = ((this.bitField0_ & 1) == 1 ? 0 + CodedOutputStream.computeInt32Size(1, this.datasetNum_) : 0) + this.unknownFields.getSerializedSize();
            this.memoizedSize = computeInt32Size;
            return computeInt32Size;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        @Override
        public boolean hasDatasetNum() {
            return (this.bitField0_ & 1) == 1;
        }

        @Override
        public int hashCode() {
            int memoized = this.memoizedHashCode;
            if (memoized != 0) {
                return memoized;
            }
            int hashCode = 779 + getDescriptor().hashCode();
            if (hasDatasetNum()) {
                hashCode = (((hashCode * 37) + 1) * 53) + getDatasetNum();
            }
            int result = (hashCode * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = result;
            return result;
        }

        @Override
        public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return PBDataUpload.internal_static_UploadDataStartParam_fieldAccessorTable.ensureFieldAccessorsInitialized(UploadDataStartParam.class, Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            byte memoized = this.memoizedIsInitialized;
            if (memoized == 1) {
                return true;
            }
            if (memoized == 0) {
                return false;
            }
            if (!hasDatasetNum()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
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
        public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                codedOutputStream.writeInt32(1, this.datasetNum_);
            }
            this.unknownFields.writeTo(codedOutputStream);
        }

        @Override
        public Builder newBuilderForType(GeneratedMessageV3.BuilderParent builderParent) {
            return new Builder(builderParent);
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements UploadDataStartParamOrBuilder {
            private int bitField0_;
            private int datasetNum_;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent builderParent) {
                super(builderParent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return PBDataUpload.internal_static_UploadDataStartParam_descriptor;
            }

            private void maybeForceBuilderInitialization() {
                boolean unused = GeneratedMessageV3.alwaysUseFieldBuilders;
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
                return super.addRepeatedField(fieldDescriptor, obj);
            }

            @Override
            public UploadDataStartParam build() {
                UploadDataStartParam buildPartial = buildPartial();
                if (buildPartial.isInitialized()) {
                    return buildPartial;
                }
                throw AbstractMessage.Builder.newUninitializedMessageException(buildPartial);
            }

            @Override
            public UploadDataStartParam buildPartial() {
                UploadDataStartParam uploadDataStartParam = new UploadDataStartParam(this);
                int toBits = 0;
                int fromBits = this.bitField0_;
                if ((fromBits & 1) == 1) {
                    uploadDataStartParam.datasetNum_ = this.datasetNum_;
                    toBits = 0 | 1;
                }
                uploadDataStartParam.bitField0_ = toBits;
                onBuilt();
                return uploadDataStartParam;
            }

            @Override
            public Builder clear() {
                super.clear();
                this.datasetNum_ = 0;
                this.bitField0_ &= -2;
                return this;
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor fieldDescriptor) {
                return super.clearField(fieldDescriptor);
            }

            public Builder clearDatasetNum() {
                this.bitField0_ &= -2;
                this.datasetNum_ = 0;
                onChanged();
                return this;
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneofDescriptor) {
                return super.clearOneof(oneofDescriptor);
            }

            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public UploadDataStartParam getDefaultInstanceForType() {
                return UploadDataStartParam.getDefaultInstance();
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return PBDataUpload.internal_static_UploadDataStartParam_descriptor;
            }

            @Override
            public int getDatasetNum() {
                return this.datasetNum_;
            }

            @Override
            public boolean hasDatasetNum() {
                return (this.bitField0_ & 1) == 1;
            }

            @Override
            public GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return PBDataUpload.internal_static_UploadDataStartParam_fieldAccessorTable.ensureFieldAccessorsInitialized(UploadDataStartParam.class, Builder.class);
            }

            @Override
            public final boolean isInitialized() {
                return hasDatasetNum();
            }

            public Builder mergeFrom(UploadDataStartParam uploadDataStartParam) {
                if (uploadDataStartParam == UploadDataStartParam.getDefaultInstance()) {
                    return this;
                }
                if (uploadDataStartParam.hasDatasetNum()) {
                    setDatasetNum(uploadDataStartParam.getDatasetNum());
                }
                mergeUnknownFields(uploadDataStartParam.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public Builder mergeFrom(Message message) {
                if (message instanceof UploadDataStartParam) {
                    return mergeFrom((UploadDataStartParam) message);
                }
                super.mergeFrom(message);
                return this;
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFieldSet) {
                return super.mergeUnknownFields(unknownFieldSet);
            }

            public Builder setDatasetNum(int i) {
                this.bitField0_ |= 1;
                this.datasetNum_ = i;
                onChanged();
                return this;
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor fieldDescriptor, Object obj) {
                return super.setField(fieldDescriptor, obj);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor fieldDescriptor, int i, Object obj) {
                return super.setRepeatedField(fieldDescriptor, i, obj);
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFieldSet) {
                return super.setUnknownFields(unknownFieldSet);
            }

            @Override
            public Builder mergeFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
                UploadDataStartParam parsedMessage = null;
                try {
                    parsedMessage = UploadDataStartParam.PARSER.parsePartialFrom(codedInputStream, extensionRegistryLite);
                } catch (InvalidProtocolBufferException e) {
                    // Merge whatever was parsed before the failure
                    parsedMessage = (UploadDataStartParam) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }
        }
    }
}
