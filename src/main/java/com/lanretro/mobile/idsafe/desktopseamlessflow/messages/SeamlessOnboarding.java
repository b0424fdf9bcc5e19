package com.lanretro.mobile.idsafe.desktopseamlessflow.messages;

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

public final class SeamlessOnboarding {
    private static Descriptors.FileDescriptor descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{"\n\u0018SeamlessOnboarding.proto\u0012\u0012seamlessonboarding\">\n\u0019seamlessOnboardingRequest\u0012\u0010\n\bentityId\u0018\u0001 \u0002(\t\u0012\u000f\n\u0007payload\u0018\u0002 \u0002(\f\"\u0084\u0001\n\u001aseamlessOnboardingResponse\u0012\u0010\n\bentityId\u0018\u0001 \u0002(\t\u0012\u000f\n\u0007payload\u0018\u0002 \u0002(\f\u0012\u001d\n\u0015isSeamlesslyOnboarded\u0018\u0003 \u0002(\b\u0012\u0012\n\nstatusCode\u0018\u0004 \u0002(\u0005\u0012\u0010\n\bdeviceId\u0018\u0005 \u0002(\tB;\n7com.symantec.mobile.idsafe.desktopseamlessflow.messagesH\u0001"}, new Descriptors.FileDescriptor[0]);
    private static final Descriptors.Descriptor internal_static_seamlessonboarding_seamlessOnboardingRequest_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_seamlessonboarding_seamlessOnboardingRequest_fieldAccessorTable;
    private static final Descriptors.Descriptor internal_static_seamlessonboarding_seamlessOnboardingResponse_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_seamlessonboarding_seamlessOnboardingResponse_fieldAccessorTable;

    static {
        internal_static_seamlessonboarding_seamlessOnboardingRequest_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
        internal_static_seamlessonboarding_seamlessOnboardingRequest_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_seamlessonboarding_seamlessOnboardingRequest_descriptor, new String[]{"EntityId", "Payload"});
        internal_static_seamlessonboarding_seamlessOnboardingResponse_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(1);
        internal_static_seamlessonboarding_seamlessOnboardingResponse_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_seamlessonboarding_seamlessOnboardingResponse_descriptor, new String[]{"EntityId", "Payload", "IsSeamlesslyOnboarded", "StatusCode", "DeviceId"});
    }

    private SeamlessOnboarding() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistry) {
    }

    public static void registerAllExtensions(ExtensionRegistry extensionRegistry) {
        registerAllExtensions((ExtensionRegistryLite) extensionRegistry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static final class seamlessOnboardingRequest extends GeneratedMessageV3 implements seamlessOnboardingRequestOrBuilder {
        public static final int ENTITYID_FIELD_NUMBER = 1;
        public static final int PAYLOAD_FIELD_NUMBER = 2;
        private static final long serialVersionUID = 0;
        private static final seamlessOnboardingRequest defaultInstance = new seamlessOnboardingRequest();
        @Deprecated
        public static final Parser<seamlessOnboardingRequest> PARSER = new AbstractParser<seamlessOnboardingRequest>() {
            public seamlessOnboardingRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new seamlessOnboardingRequest(input, extensionRegistry);
            }
        };
        private int bitField0_;
        private volatile Object entityId_;
        private ByteString payload_;
        private byte memoizedIsInitialized;

        private seamlessOnboardingRequest(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private seamlessOnboardingRequest() {
            this.memoizedIsInitialized = -1;
            this.entityId_ = "";
            this.payload_ = ByteString.EMPTY;
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private seamlessOnboardingRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            ByteString bs = input.readBytes();
                            this.bitField0_ |= 1;
                            this.entityId_ = bs;
                        } else if (tag == 18) {
                            this.bitField0_ |= 2;
                            this.payload_ = input.readBytes();
                        } else if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException ex) {
                        throw new InvalidProtocolBufferException(ex).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return SeamlessOnboarding.internal_static_seamlessonboarding_seamlessOnboardingRequest_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return SeamlessOnboarding.internal_static_seamlessonboarding_seamlessOnboardingRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(seamlessOnboardingRequest.class, Builder.class);
        }

        public Parser<seamlessOnboardingRequest> getParserForType() {
            return PARSER;
        }

        public boolean hasEntityId() {
            return (this.bitField0_ & 1) != 0;
        }

        public String getEntityId() {
            Object ref = this.entityId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.entityId_ = s;
            }
            return s;
        }

        public ByteString getEntityIdBytes() {
            Object ref = this.entityId_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.entityId_ = b;
            return b;
        }

        public boolean hasPayload() {
            return (this.bitField0_ & 2) != 0;
        }

        public ByteString getPayload() {
            return this.payload_;
        }

        public final boolean isInitialized() {
            byte b = this.memoizedIsInitialized;
            if (b == 1) {
                return true;
            }
            if (b == 0) {
                return false;
            }
            if (!hasEntityId()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if (!hasPayload()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) != 0) {
                GeneratedMessageV3.writeString(output, 1, this.entityId_);
            }
            if ((this.bitField0_ & 2) != 0) {
                output.writeBytes(2, this.payload_);
            }
            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            int size2 = 0;
            if ((this.bitField0_ & 1) != 0) {
                size2 = 0 + GeneratedMessageV3.computeStringSize(1, this.entityId_);
            }
            if ((this.bitField0_ & 2) != 0) {
                size2 += CodedOutputStream.computeBytesSize(2, this.payload_);
            }
            int size3 = size2 + this.unknownFields.getSerializedSize();
            this.memoizedSize = size3;
            return size3;
        }

        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof seamlessOnboardingRequest)) {
                return super.equals(obj);
            }
            seamlessOnboardingRequest other = (seamlessOnboardingRequest) obj;
            if (hasEntityId() != other.hasEntityId()) {
                return false;
            }
            if ((!hasEntityId() || getEntityId().equals(other.getEntityId())) && hasPayload() == other.hasPayload()) {
                return (!hasPayload() || getPayload().equals(other.getPayload())) && this.unknownFields.equals(other.unknownFields);
            }
            return false;
        }

        public int hashCode() {
            int i = this.memoizedHashCode;
            if (i != 0) {
                return i;
            }
            int hash = 779 + getDescriptor().hashCode();
            if (hasEntityId()) {
                hash = (((hash * 37) + 1) * 53) + getEntityId().hashCode();
            }
            if (hasPayload()) {
                hash = (((hash * 37) + 2) * 53) + getPayload().hashCode();
            }
            int hash2 = (hash * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hash2;
            return hash2;
        }

        public static seamlessOnboardingRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static seamlessOnboardingRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static seamlessOnboardingRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static seamlessOnboardingRequest parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static seamlessOnboardingRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static seamlessOnboardingRequest parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static seamlessOnboardingRequest parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static seamlessOnboardingRequest parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static seamlessOnboardingRequest parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static seamlessOnboardingRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static seamlessOnboardingRequest parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static seamlessOnboardingRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return defaultInstance.toBuilder();
        }

        public static Builder newBuilder(seamlessOnboardingRequest prototype) {
            return defaultInstance.toBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return this == defaultInstance ? new Builder() : new Builder().mergeFrom(this);
        }

        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static seamlessOnboardingRequest getDefaultInstance() {
            return defaultInstance;
        }

        public seamlessOnboardingRequest getDefaultInstanceForType() {
            return defaultInstance;
        }

        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new seamlessOnboardingRequest();
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements seamlessOnboardingRequestOrBuilder {
            private int bitField0_;
            private Object entityId_ = "";
            private ByteString payload_ = ByteString.EMPTY;

            public static final Descriptors.Descriptor getDescriptor() {
                return SeamlessOnboarding.internal_static_seamlessonboarding_seamlessOnboardingRequest_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return SeamlessOnboarding.internal_static_seamlessonboarding_seamlessOnboardingRequest_fieldAccessorTable.ensureFieldAccessorsInitialized(seamlessOnboardingRequest.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                }
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return SeamlessOnboarding.internal_static_seamlessonboarding_seamlessOnboardingRequest_descriptor;
            }

            public boolean hasEntityId() {
                return (this.bitField0_ & 1) != 0;
            }

            public String getEntityId() {
                Object ref = this.entityId_;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                if (((ByteString) ref).isValidUtf8()) {
                    this.entityId_ = s;
                }
                return s;
            }

            public ByteString getEntityIdBytes() {
                Object ref = this.entityId_;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.entityId_ = b;
                return b;
            }

            public Builder setEntityId(String value) {
                if (value != null) {
                    this.bitField0_ |= 1;
                    this.entityId_ = value;
                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }

            public Builder clearEntityId() {
                this.bitField0_ &= -2;
                this.entityId_ = seamlessOnboardingRequest.getDefaultInstance().getEntityId();
                onChanged();
                return this;
            }

            public Builder setEntityIdBytes(ByteString value) {
                if (value != null) {
                    this.bitField0_ |= 1;
                    this.entityId_ = value;
                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }

            public boolean hasPayload() {
                return (this.bitField0_ & 2) != 0;
            }

            public ByteString getPayload() {
                return this.payload_;
            }

            public Builder setPayload(ByteString value) {
                if (value != null) {
                    this.bitField0_ |= 2;
                    this.payload_ = value;
                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }

            public Builder clearPayload() {
                this.bitField0_ &= -3;
                this.payload_ = seamlessOnboardingRequest.getDefaultInstance().getPayload();
                onChanged();
                return this;
            }

            public final boolean isInitialized() {
                if (!hasEntityId()) {
                    return false;
                }
                if (hasPayload()) {
                    return true;
                }
                return false;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                seamlessOnboardingRequest parsedMessage = null;
                try {
                    parsedMessage = seamlessOnboardingRequest.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (seamlessOnboardingRequest) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof seamlessOnboardingRequest) {
                    return mergeFrom((seamlessOnboardingRequest) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(seamlessOnboardingRequest other) {
                if (other == seamlessOnboardingRequest.getDefaultInstance()) {
                    return this;
                }
                if (other.hasEntityId()) {
                    this.bitField0_ |= 1;
                    this.entityId_ = other.entityId_;
                    onChanged();
                }
                if (other.hasPayload()) {
                    setPayload(other.getPayload());
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public Builder clear() {
                super.clear();
                this.entityId_ = "";
                this.bitField0_ &= -2;
                this.payload_ = ByteString.EMPTY;
                this.bitField0_ &= -3;
                return this;
            }

            public Builder clone() {
                return (Builder) super.clone();
            }

            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.setField(field, value);
            }

            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

            public seamlessOnboardingRequest getDefaultInstanceForType() {
                return seamlessOnboardingRequest.getDefaultInstance();
            }

            public seamlessOnboardingRequest build() {
                seamlessOnboardingRequest result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            public seamlessOnboardingRequest buildPartial() {
                seamlessOnboardingRequest result = new seamlessOnboardingRequest(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) != 0) {
                    to_bitField0_ = 0 | 1;
                }
                result.entityId_ = this.entityId_;
                if ((from_bitField0_ & 2) != 0) {
                    to_bitField0_ |= 2;
                }
                result.payload_ = this.payload_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }
        }
    }

    public interface seamlessOnboardingRequestOrBuilder extends MessageOrBuilder {
        String getEntityId();

        ByteString getEntityIdBytes();

        ByteString getPayload();

        boolean hasEntityId();

        boolean hasPayload();
    }

    public static final class seamlessOnboardingResponse extends GeneratedMessageV3 implements seamlessOnboardingResponseOrBuilder {
        public static final int DEVICEID_FIELD_NUMBER = 5;
        public static final int ENTITYID_FIELD_NUMBER = 1;
        public static final int ISSEAMLESSLYONBOARDED_FIELD_NUMBER = 3;
        public static final int PAYLOAD_FIELD_NUMBER = 2;
        public static final int STATUSCODE_FIELD_NUMBER = 4;
        private static final long serialVersionUID = 0;
        private static final seamlessOnboardingResponse defaultInstance = new seamlessOnboardingResponse();
        @Deprecated
        public static final Parser<seamlessOnboardingResponse> PARSER = new AbstractParser<seamlessOnboardingResponse>() {
            public seamlessOnboardingResponse parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new seamlessOnboardingResponse(input, extensionRegistry);
            }
        };
        private int bitField0_;
        private volatile Object deviceId_;
        private volatile Object entityId_;
        private boolean isSeamlesslyOnboarded_;
        private byte memoizedIsInitialized;
        private ByteString payload_;
        private int statusCode_;

        private seamlessOnboardingResponse(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
        }

        private seamlessOnboardingResponse() {
            this.memoizedIsInitialized = -1;
            this.entityId_ = "";
            this.payload_ = ByteString.EMPTY;
            this.deviceId_ = "";
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private seamlessOnboardingResponse(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            ByteString bs = input.readBytes();
                            this.bitField0_ |= 1;
                            this.entityId_ = bs;
                        } else if (tag == 18) {
                            this.bitField0_ |= 2;
                            this.payload_ = input.readBytes();
                        } else if (tag == 24) {
                            this.bitField0_ |= 4;
                            this.isSeamlesslyOnboarded_ = input.readBool();
                        } else if (tag == 32) {
                            this.bitField0_ |= 8;
                            this.statusCode_ = input.readInt32();
                        } else if (tag == 42) {
                            ByteString bs2 = input.readBytes();
                            this.bitField0_ |= 16;
                            this.deviceId_ = bs2;
                        } else if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException ex) {
                        throw new InvalidProtocolBufferException(ex).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return SeamlessOnboarding.internal_static_seamlessonboarding_seamlessOnboardingResponse_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return SeamlessOnboarding.internal_static_seamlessonboarding_seamlessOnboardingResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(seamlessOnboardingResponse.class, Builder.class);
        }

        public Parser<seamlessOnboardingResponse> getParserForType() {
            return PARSER;
        }

        public boolean hasEntityId() {
            return (this.bitField0_ & 1) != 0;
        }

        public String getEntityId() {
            Object ref = this.entityId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.entityId_ = s;
            }
            return s;
        }

        public ByteString getEntityIdBytes() {
            Object ref = this.entityId_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.entityId_ = b;
            return b;
        }

        public boolean hasPayload() {
            return (this.bitField0_ & 2) != 0;
        }

        public ByteString getPayload() {
            return this.payload_;
        }

        public boolean hasIsSeamlesslyOnboarded() {
            return (this.bitField0_ & 4) != 0;
        }

        public boolean getIsSeamlesslyOnboarded() {
            return this.isSeamlesslyOnboarded_;
        }

        public boolean hasStatusCode() {
            return (this.bitField0_ & 8) != 0;
        }

        public int getStatusCode() {
            return this.statusCode_;
        }

        public boolean hasDeviceId() {
            return (this.bitField0_ & 16) != 0;
        }

        public String getDeviceId() {
            Object ref = this.deviceId_;
            if (ref instanceof String) {
                return (String) ref;
            }
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (bs.isValidUtf8()) {
                this.deviceId_ = s;
            }
            return s;
        }

        public ByteString getDeviceIdBytes() {
            Object ref = this.deviceId_;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.deviceId_ = b;
            return b;
        }

        public final boolean isInitialized() {
            byte b = this.memoizedIsInitialized;
            if (b == 1) {
                return true;
            }
            if (b == 0) {
                return false;
            }
            if (!hasEntityId()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if (!hasPayload()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if (!hasIsSeamlesslyOnboarded()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if (!hasStatusCode()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else if (!hasDeviceId()) {
                this.memoizedIsInitialized = 0;
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) != 0) {
                GeneratedMessageV3.writeString(output, 1, this.entityId_);
            }
            if ((this.bitField0_ & 2) != 0) {
                output.writeBytes(2, this.payload_);
            }
            if ((this.bitField0_ & 4) != 0) {
                output.writeBool(3, this.isSeamlesslyOnboarded_);
            }
            if ((this.bitField0_ & 8) != 0) {
                output.writeInt32(4, this.statusCode_);
            }
            if ((this.bitField0_ & 16) != 0) {
                GeneratedMessageV3.writeString(output, 5, this.deviceId_);
            }
            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            int size2 = 0;
            if ((this.bitField0_ & 1) != 0) {
                size2 = 0 + GeneratedMessageV3.computeStringSize(1, this.entityId_);
            }
            if ((this.bitField0_ & 2) != 0) {
                size2 += CodedOutputStream.computeBytesSize(2, this.payload_);
            }
            if ((this.bitField0_ & 4) != 0) {
                size2 += CodedOutputStream.computeBoolSize(3, this.isSeamlesslyOnboarded_);
            }
            if ((this.bitField0_ & 8) != 0) {
                size2 += CodedOutputStream.computeInt32Size(4, this.statusCode_);
            }
            if ((this.bitField0_ & 16) != 0) {
                size2 += GeneratedMessageV3.computeStringSize(5, this.deviceId_);
            }
            int size3 = size2 + this.unknownFields.getSerializedSize();
            this.memoizedSize = size3;
            return size3;
        }

        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof seamlessOnboardingResponse)) {
                return super.equals(obj);
            }
            seamlessOnboardingResponse other = (seamlessOnboardingResponse) obj;
            if (hasEntityId() != other.hasEntityId()) {
                return false;
            }
            if ((hasEntityId() && !getEntityId().equals(other.getEntityId())) || hasPayload() != other.hasPayload()) {
                return false;
            }
            if (hasPayload() && !getPayload().equals(other.getPayload())) {
                return false;
            }
            if (hasIsSeamlesslyOnboarded() != other.hasIsSeamlesslyOnboarded()) {
                return false;
            }
            if ((hasIsSeamlesslyOnboarded() && getIsSeamlesslyOnboarded() != other.getIsSeamlesslyOnboarded()) || hasStatusCode() != other.hasStatusCode()) {
                return false;
            }
            if ((hasStatusCode() && getStatusCode() != other.getStatusCode()) || hasDeviceId() != other.hasDeviceId()) {
                return false;
            }
            if (!hasDeviceId() || getDeviceId().equals(other.getDeviceId())) {
                return this.unknownFields.equals(other.unknownFields);
            }
            return false;
        }

        public int hashCode() {
            int i = this.memoizedHashCode;
            if (i != 0) {
                return i;
            }
            int hash = 779 + getDescriptor().hashCode();
            if (hasEntityId()) {
                hash = (((hash * 37) + 1) * 53) + getEntityId().hashCode();
            }
            if (hasPayload()) {
                hash = (((hash * 37) + 2) * 53) + getPayload().hashCode();
            }
            if (hasIsSeamlesslyOnboarded()) {
                hash = (((hash * 37) + 3) * 53) + Internal.hashBoolean(getIsSeamlesslyOnboarded());
            }
            if (hasStatusCode()) {
                hash = (((hash * 37) + 4) * 53) + getStatusCode();
            }
            if (hasDeviceId()) {
                hash = (((hash * 37) + 5) * 53) + getDeviceId().hashCode();
            }
            int hash2 = (hash * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hash2;
            return hash2;
        }

        public static seamlessOnboardingResponse parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static seamlessOnboardingResponse parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static seamlessOnboardingResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static seamlessOnboardingResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static seamlessOnboardingResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static seamlessOnboardingResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static seamlessOnboardingResponse parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static seamlessOnboardingResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static seamlessOnboardingResponse parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static seamlessOnboardingResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static seamlessOnboardingResponse parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static seamlessOnboardingResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return defaultInstance.toBuilder();
        }

        public static Builder newBuilder(seamlessOnboardingResponse prototype) {
            return defaultInstance.toBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return this == defaultInstance ? new Builder() : new Builder().mergeFrom(this);
        }

        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static seamlessOnboardingResponse getDefaultInstance() {
            return defaultInstance;
        }

        public seamlessOnboardingResponse getDefaultInstanceForType() {
            return defaultInstance;
        }

        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new seamlessOnboardingResponse();
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements seamlessOnboardingResponseOrBuilder {
            private int bitField0_;
            private Object deviceId_ = "";
            private Object entityId_ = "";
            private boolean isSeamlesslyOnboarded_;
            private ByteString payload_ = ByteString.EMPTY;
            private int statusCode_;

            public static final Descriptors.Descriptor getDescriptor() {
                return SeamlessOnboarding.internal_static_seamlessonboarding_seamlessOnboardingResponse_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return SeamlessOnboarding.internal_static_seamlessonboarding_seamlessOnboardingResponse_fieldAccessorTable.ensureFieldAccessorsInitialized(seamlessOnboardingResponse.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                }
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return SeamlessOnboarding.internal_static_seamlessonboarding_seamlessOnboardingResponse_descriptor;
            }

            public boolean hasEntityId() {
                return (this.bitField0_ & 1) != 0;
            }

            public String getEntityId() {
                Object ref = this.entityId_;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                if (((ByteString) ref).isValidUtf8()) {
                    this.entityId_ = s;
                }
                return s;
            }

            public ByteString getEntityIdBytes() {
                Object ref = this.entityId_;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.entityId_ = b;
                return b;
            }

            public Builder setEntityId(String value) {
                if (value != null) {
                    this.bitField0_ |= 1;
                    this.entityId_ = value;
                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }

            public Builder clearEntityId() {
                this.bitField0_ &= -2;
                this.entityId_ = seamlessOnboardingResponse.getDefaultInstance().getEntityId();
                onChanged();
                return this;
            }

            public Builder setEntityIdBytes(ByteString value) {
                if (value != null) {
                    this.bitField0_ |= 1;
                    this.entityId_ = value;
                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }

            public boolean hasPayload() {
                return (this.bitField0_ & 2) != 0;
            }

            public ByteString getPayload() {
                return this.payload_;
            }

            public Builder setPayload(ByteString value) {
                if (value != null) {
                    this.bitField0_ |= 2;
                    this.payload_ = value;
                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }

            public Builder clearPayload() {
                this.bitField0_ &= -3;
                this.payload_ = seamlessOnboardingResponse.getDefaultInstance().getPayload();
                onChanged();
                return this;
            }

            public boolean hasIsSeamlesslyOnboarded() {
                return (this.bitField0_ & 4) != 0;
            }

            public boolean getIsSeamlesslyOnboarded() {
                return this.isSeamlesslyOnboarded_;
            }

            public Builder setIsSeamlesslyOnboarded(boolean value) {
                this.bitField0_ |= 4;
                this.isSeamlesslyOnboarded_ = value;
                onChanged();
                return this;
            }

            public Builder clearIsSeamlesslyOnboarded() {
                this.bitField0_ &= -5;
                this.isSeamlesslyOnboarded_ = false;
                onChanged();
                return this;
            }

            public boolean hasStatusCode() {
                return (this.bitField0_ & 8) != 0;
            }

            public int getStatusCode() {
                return this.statusCode_;
            }

            public Builder setStatusCode(int value) {
                this.bitField0_ |= 8;
                this.statusCode_ = value;
                onChanged();
                return this;
            }

            public Builder clearStatusCode() {
                this.bitField0_ &= -9;
                this.statusCode_ = 0;
                onChanged();
                return this;
            }

            public boolean hasDeviceId() {
                return (this.bitField0_ & 16) != 0;
            }

            public String getDeviceId() {
                Object ref = this.deviceId_;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                if (((ByteString) ref).isValidUtf8()) {
                    this.deviceId_ = s;
                }
                return s;
            }

            public ByteString getDeviceIdBytes() {
                Object ref = this.deviceId_;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.deviceId_ = b;
                return b;
            }

            public Builder setDeviceId(String value) {
                if (value != null) {
                    this.bitField0_ |= 16;
                    this.deviceId_ = value;
                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }

            public Builder clearDeviceId() {
                this.bitField0_ &= -17;
                this.deviceId_ = seamlessOnboardingResponse.getDefaultInstance().getDeviceId();
                onChanged();
                return this;
            }

            public Builder setDeviceIdBytes(ByteString value) {
                if (value != null) {
                    this.bitField0_ |= 16;
                    this.deviceId_ = value;
                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }

            public final boolean isInitialized() {
                if (!hasEntityId()) {
                    return false;
                }
                if (!hasPayload()) {
                    return false;
                }
                if (!hasIsSeamlesslyOnboarded()) {
                    return false;
                }
                if (!hasStatusCode()) {
                    return false;
                }
                if (hasDeviceId()) {
                    return true;
                }
                return false;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                seamlessOnboardingResponse parsedMessage = null;
                try {
                    parsedMessage = seamlessOnboardingResponse.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (seamlessOnboardingResponse) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof seamlessOnboardingResponse) {
                    return mergeFrom((seamlessOnboardingResponse) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(seamlessOnboardingResponse other) {
                if (other == seamlessOnboardingResponse.getDefaultInstance()) {
                    return this;
                }
                if (other.hasEntityId()) {
                    this.bitField0_ |= 1;
                    this.entityId_ = other.entityId_;
                    onChanged();
                }
                if (other.hasPayload()) {
                    setPayload(other.getPayload());
                }
                if (other.hasIsSeamlesslyOnboarded()) {
                    setIsSeamlesslyOnboarded(other.getIsSeamlesslyOnboarded());
                }
                if (other.hasStatusCode()) {
                    setStatusCode(other.getStatusCode());
                }
                if (other.hasDeviceId()) {
                    this.bitField0_ |= 16;
                    this.deviceId_ = other.deviceId_;
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public Builder clear() {
                super.clear();
                this.entityId_ = "";
                this.bitField0_ &= -2;
                this.payload_ = ByteString.EMPTY;
                this.bitField0_ &= -3;
                this.isSeamlesslyOnboarded_ = false;
                this.bitField0_ &= -5;
                this.statusCode_ = 0;
                this.bitField0_ &= -9;
                this.deviceId_ = "";
                this.bitField0_ &= -17;
                return this;
            }

            public Builder clone() {
                return (Builder) super.clone();
            }

            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.setField(field, value);
            }

            public Builder clearField(Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

            public seamlessOnboardingResponse getDefaultInstanceForType() {
                return seamlessOnboardingResponse.getDefaultInstance();
            }

            public seamlessOnboardingResponse build() {
                seamlessOnboardingResponse result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            public seamlessOnboardingResponse buildPartial() {
                seamlessOnboardingResponse result = new seamlessOnboardingResponse(this);
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) != 0) {
                    to_bitField0_ = 0 | 1;
                }
                result.entityId_ = this.entityId_;
                if ((from_bitField0_ & 2) != 0) {
                    to_bitField0_ |= 2;
                }
                result.payload_ = this.payload_;
                if ((from_bitField0_ & 4) != 0) {
                    result.isSeamlesslyOnboarded_ = this.isSeamlesslyOnboarded_;
                    to_bitField0_ |= 4;
                }
                if ((from_bitField0_ & 8) != 0) {
                    result.statusCode_ = this.statusCode_;
                    to_bitField0_ |= 8;
                }
                if ((from_bitField0_ & 16) != 0) {
                    to_bitField0_ |= 16;
                }
                result.deviceId_ = this.deviceId_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }
        }
    }

    public interface seamlessOnboardingResponseOrBuilder extends MessageOrBuilder {
        String getDeviceId();

        ByteString getDeviceIdBytes();

        String getEntityId();

        ByteString getEntityIdBytes();

        boolean getIsSeamlesslyOnboarded();

        ByteString getPayload();

        int getStatusCode();

        boolean hasDeviceId();

        boolean hasEntityId();

        boolean hasIsSeamlesslyOnboarded();

        boolean hasPayload();

        boolean hasStatusCode();
    }
}
