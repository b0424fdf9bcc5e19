/*
 * Defines two immutable protocol-buffer message types, id and AclGuidV2, and one enum, AclBit, on
 * the protobuf GeneratedMessage runtime; every optional field defaults to a fixed string or
 * integer. The outer class's static initializer builds a file descriptor from embedded serialized
 * data, and the message classes, their builders and the enum use it for reflection. Each message
 * is created by a nested Builder, by the static PARSER, or taken from a shared default instance.
 * Presence of each field is one bit in bitField0_: getters return defaults for absent fields, and
 * writeTo emits only fields whose bit is set.
 */
package com.lanretro.oxygen.rest.accounts.messages;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Holds the nested types and the static descriptor state they share. Touching any nested type's
 * descriptor first triggers this class's static initializer, so descriptors are always ready
 * before use.
 */
public final class SsoConsts {
    /**
     * Only nested types and static members are used; the private constructor stops anyone creating
     * an instance.
     */
    private SsoConsts() {}
    /**
     * The body is empty because the embedded descriptor declares no extensions, so passing a
     * registry here adds nothing to it.
     */
    public static void registerAllExtensions(
            ExtensionRegistry registry) {
    }
    /**
     * Protobuf enum {@code com.lanretro.oxygen.rest.accounts.messages.AclBit}
     */
    public enum AclBit
            implements ProtocolMessageEnum {
        /**
         * <code>ACL_REGISTER_MACHINE = 16;</code>
         */
        ACL_REGISTER_MACHINE(0, 16),
        /**
         * <code>ACL_DATASTORE_READ = 1;</code>
         */
        ACL_DATASTORE_READ(1, 1),
        /**
         * <code>ACL_DATASTORE_WRITE = 2;</code>
         */
        ACL_DATASTORE_WRITE(2, 2),
        /**
         * <code>ACL_MACHINE_OWNER_INFO = 3;</code>
         */
        ACL_MACHINE_OWNER_INFO(3, 3),
        /**
         * Each constant carries two numbers: its position in declaration order, used to index the
         * descriptor's value list and VALUES, and its wire number, returned by getNumber. They
         * differ for ACL_REGISTER_MACHINE (position 0, number 16), so a maintainer adding a
         * constant must keep positions consecutive and in declaration order, or
         * valueOf(EnumValueDescriptor) will return the wrong constant.
         */
        ;

        /**
         * <code>ACL_REGISTER_MACHINE = 16;</code>
         */
        public static final int ACL_REGISTER_MACHINE_VALUE = 16;
        /**
         * <code>ACL_DATASTORE_READ = 1;</code>
         */
        public static final int ACL_DATASTORE_READ_VALUE = 1;
        /**
         * <code>ACL_DATASTORE_WRITE = 2;</code>
         */
        public static final int ACL_DATASTORE_WRITE_VALUE = 2;
        /**
         * <code>ACL_MACHINE_OWNER_INFO = 3;</code>
         */
        public static final int ACL_MACHINE_OWNER_INFO_VALUE = 3;


        /**
         * Returns the wire number, not the ordinal; ACL_REGISTER_MACHINE gives 16 even though it
         * is declared first.
         */
        public final int getNumber() { return value; }

        /**
         * Maps a wire number back to a constant. Numbers with no constant, such as 0 or 4, fall to
         * the default branch and yield null instead of throwing, so callers must check for null.
         * Example: valueOf(16) returns ACL_REGISTER_MACHINE and valueOf(3) returns
         * ACL_MACHINE_OWNER_INFO.
         */
        public static AclBit valueOf(int value) {
            switch (value) {
                case 16: return ACL_REGISTER_MACHINE;
                case 1: return ACL_DATASTORE_READ;
                case 2: return ACL_DATASTORE_WRITE;
                case 3: return ACL_MACHINE_OWNER_INFO;
                default: return null;
            }
        }

        /**
         * Exposes the number-to-constant lookup that the protobuf runtime uses when it needs to
         * turn a parsed enum number into a constant.
         */
        public static Internal.EnumLiteMap<AclBit>
        internalGetValueMap() {
            return internalValueMap;
        }
        /**
         * Delegates straight to valueOf(int), so it shares that method's null result for
         * unrecognized numbers.
         */
        private static Internal.EnumLiteMap<AclBit>
                internalValueMap =
                new Internal.EnumLiteMap<AclBit>() {
                    public AclBit findValueByNumber(int number) {
                        return AclBit.valueOf(number);
                    }
                };

        /**
         * Looks up the value descriptor by declaration position rather than wire number:
         * ACL_REGISTER_MACHINE (position 0) gets the first entry even though its number is 16.
         */
        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(index);
        }
        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }
        /**
         * Takes the first enum type in the file descriptor; this works because the file declares
         * AclBit as its only enum, and the outer static initializer has already set
         * fileDescriptor.
         */
        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            return SsoConsts.getDescriptor().getEnumTypes().get(0);
        }

        /**
         * Cached once because values() returns a new array on every call, while
         * valueOf(EnumValueDescriptor) only needs read access.
         */
        private static final AclBit[] VALUES = values();

        /**
         * Reverse lookup from a descriptor. A descriptor that belongs to another enum type is
         * rejected with IllegalArgumentException before indexing. The descriptor's index then
         * picks from VALUES, which relies on declaration order matching the descriptor's value
         * order.
         */
        public static AclBit valueOf(
                Descriptors.EnumValueDescriptor desc) {
            // Compares by identity, so only the descriptor instance from this file's descriptor
            // passes.
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            return VALUES[desc.getIndex()];
        }

        /**
         * Position in declaration order; used only to index descriptor values.
         */
        private final int index;
        /**
         * Wire number written on serialization and returned by getNumber.
         */
        private final int value;

        private AclBit(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * Read-only view shared by id and id.Builder, so code that only reads fields can accept a
     * built message or a builder in progress.
     */
    public interface idOrBuilder
            extends MessageOrBuilder {

        // optional string OXYGEN_ACL_GUID = 1 [default = "F8852F19-F8C5-46a1-99C3-4209748693F3"];
        /**
         * <code>optional string OXYGEN_ACL_GUID = 1 [default = "F8852F19-F8C5-46a1-99C3-4209748693F3"];</code>
         */
        boolean hasOXYGENACLGUID();
        /**
         * <code>optional string OXYGEN_ACL_GUID = 1 [default = "F8852F19-F8C5-46a1-99C3-4209748693F3"];</code>
         */
        String getOXYGENACLGUID();
        /**
         * <code>optional string OXYGEN_ACL_GUID = 1 [default = "F8852F19-F8C5-46a1-99C3-4209748693F3"];</code>
         */
        ByteString
        getOXYGENACLGUIDBytes();

        // optional string OXYGEN_SERVICE_ID = 2 [default = "api.host.example"];
        /**
         * <code>optional string OXYGEN_SERVICE_ID = 2 [default = "api.host.example"];</code>
         */
        boolean hasOXYGENSERVICEID();
        /**
         * <code>optional string OXYGEN_SERVICE_ID = 2 [default = "api.host.example"];</code>
         */
        String getOXYGENSERVICEID();
        /**
         * <code>optional string OXYGEN_SERVICE_ID = 2 [default = "api.host.example"];</code>
         */
        ByteString
        getOXYGENSERVICEIDBytes();

        // optional int32 ACL_FULL_ACCESS = 3 [default = -1];
        /**
         * <code>optional int32 ACL_FULL_ACCESS = 3 [default = -1];</code>
         */
        boolean hasACLFULLACCESS();
        /**
         * <code>optional int32 ACL_FULL_ACCESS = 3 [default = -1];</code>
         */
        int getACLFULLACCESS();
    }
    /**
     * Protobuf type {@code com.lanretro.oxygen.rest.accounts.messages.id}
     */
    public static final class id extends
            GeneratedMessage
            implements idOrBuilder {
        // Use id.newBuilder() to construct.
        private id(GeneratedMessage.Builder<?> builder) {
            // Used only by Builder.buildPartial. The superclass constructor takes the builder, and
            // unknown fields are copied from it; field values and presence bits are assigned by
            // buildPartial after this constructor returns.
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }
        /**
         * Skips initFields, leaving the string fields null, so the static block that builds the
         * default instance must call initFields right after this constructor.
         */
        private id(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

        /**
         * Assigned once in the static block at the end of this class; bitField0_ stays zero there,
         * so every has method on it reports false while every getter returns the default.
         */
        private static final id defaultInstance;
        public static id getDefaultInstance() {
            return defaultInstance;
        }

        public id getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Holds fields whose tags are not recognized, so they survive a parse-then-serialize round
         * trip byte for byte.
         */
        private final UnknownFieldSet unknownFields;
        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }
        /**
         * Parsing constructor called by PARSER. It reads tags one by one until the input ends,
         * storing each known field and setting its presence bit.
         */
        private id(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Defaults must be in place before reading, because a field missing from the input
            // keeps whatever initFields stored.
            initFields();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at end of input, which ends the loop in the first case.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Java matches case labels regardless of their order, so putting default
                        // first does not shadow the known tags below. An unrecognized tag is
                        // stored in unknownFields; parseUnknownField returns false on an end-group
                        // tag, which also ends the loop.
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 10 is field 1 shifted left by 3 with wire type 2 (length-delimited):
                        // (1 << 3) | 2 = 10. The raw bytes are kept and UTF-8 decoding waits until
                        // the getter runs. If the field appears twice, the later value overwrites
                        // the earlier one.
                        case 10: {
                            oxygenAclGuid = input.readBytes();
                            bitField0_ |= 0x00000001;
                            break;
                        }
                        // Tag 18 is field 2 with wire type 2: (2 << 3) | 2 = 18.
                        case 18: {
                            oxygenServiceId = input.readBytes();
                            bitField0_ |= 0x00000002;
                            break;
                        }
                        // Tag 24 is field 3 with wire type 0 (varint): (3 << 3) | 0 = 24, read as
                        // a signed 32-bit value.
                        case 24: {
                            bitField0_ |= 0x00000004;
                            aclFullAccess = input.readInt32();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partly filled message to the exception, so a caller such as
                // Builder.mergeFrom can still keep the fields read before the failure.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Any other I/O failure is rethrown as InvalidProtocolBufferException carrying the
                // same partial message, so callers handle a single exception type.
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Runs in finally so unknownFields is never left unset, even when parsing fails
                // and the partial message is handed out through the exception.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }
        /**
         * Returns the message descriptor that the outer static initializer took from position 0 of
         * the file's message types.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return SsoConsts.idDescriptor;
        }

        /**
         * The accessor table is resolved lazily on first reflective use; passing both classes lets
         * it find the has, get and set methods on the message and its builder.
         */
        protected GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return SsoConsts.idFieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            id.class, Builder.class);
        }

        /**
         * Every static parseFrom and parseDelimitedFrom below goes through this parser.
         * AbstractParser calls parsePartialFrom and then checks isInitialized, which always passes
         * here because no field is required.
         */
        public static Parser<id> PARSER =
                new AbstractParser<id>() {
                    public id parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new id(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<id> getParserForType() {
            return PARSER;
        }

        /**
         * Presence bits for this message: 0x1 for field 1, 0x2 for field 2, 0x4 for field 3. A
         * value of 0x5 means fields 1 and 3 are present.
         */
        private int bitField0_;
        // optional string OXYGEN_ACL_GUID = 1 [default = "F8852F19-F8C5-46a1-99C3-4209748693F3"];
        public static final int OXYGEN_ACL_GUID_FIELD_NUMBER = 1;
        /**
         * Holds either a String or a ByteString; the getters below swap between the two forms and
         * cache the last one produced.
         */
        private Object oxygenAclGuid;
        /**
         * <code>optional string OXYGEN_ACL_GUID = 1 [default = "F8852F19-F8C5-46a1-99C3-4209748693F3"];</code>
         */
        public boolean hasOXYGENACLGUID() {
            // Reports whether the field was present, not whether its value differs from the
            // default; a field explicitly set to its default still reports true.
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        /**
         * <code>optional string OXYGEN_ACL_GUID = 1 [default = "F8852F19-F8C5-46a1-99C3-4209748693F3"];</code>
         */
        public String getOXYGENACLGUID() {
            // When the field holds parsed bytes, they are decoded to a String here instead of
            // during parsing, which saves work when the field is never read.
            Object ref = oxygenAclGuid;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                // The decoded String replaces the bytes only when they are valid UTF-8. Invalid
                // bytes stay as the ByteString, so writeTo still emits the exact original bytes,
                // and each later call decodes them again.
                if (bs.isValidUtf8()) {
                    oxygenAclGuid = s;
                }
                return s;
            }
        }
        /**
         * <code>optional string OXYGEN_ACL_GUID = 1 [default = "F8852F19-F8C5-46a1-99C3-4209748693F3"];</code>
         */
        public ByteString
        getOXYGENACLGUIDBytes() {
            // Encodes a String to UTF-8 once and caches the ByteString, so getSerializedSize and
            // writeTo do not encode it twice.
            Object ref = oxygenAclGuid;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                oxygenAclGuid = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional string OXYGEN_SERVICE_ID = 2 [default = "api.host.example"];
        public static final int OXYGEN_SERVICE_ID_FIELD_NUMBER = 2;
        private Object oxygenServiceId;
        /**
         * <code>optional string OXYGEN_SERVICE_ID = 2 [default = "api.host.example"];</code>
         */
        public boolean hasOXYGENSERVICEID() {
            // Bit 0x2 marks field 2 as present.
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        /**
         * <code>optional string OXYGEN_SERVICE_ID = 2 [default = "api.host.example"];</code>
         */
        public String getOXYGENSERVICEID() {
            // Same lazy decode-and-cache rule as the field-1 getter, applied to field 2.
            Object ref = oxygenServiceId;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    oxygenServiceId = s;
                }
                return s;
            }
        }
        /**
         * <code>optional string OXYGEN_SERVICE_ID = 2 [default = "api.host.example"];</code>
         */
        public ByteString
        getOXYGENSERVICEIDBytes() {
            // Same encode-once caching as the field-1 bytes getter.
            Object ref = oxygenServiceId;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                oxygenServiceId = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional int32 ACL_FULL_ACCESS = 3 [default = -1];
        public static final int ACL_FULL_ACCESS_FIELD_NUMBER = 3;
        /**
         * Plain int, so no lazy conversion; it holds -1 until a value is parsed or set.
         */
        private int aclFullAccess;
        /**
         * <code>optional int32 ACL_FULL_ACCESS = 3 [default = -1];</code>
         */
        public boolean hasACLFULLACCESS() {
            // Bit 0x4 marks field 3 as present.
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }
        /**
         * <code>optional int32 ACL_FULL_ACCESS = 3 [default = -1];</code>
         */
        public int getACLFULLACCESS() {
            // Returns -1 when the field is absent, because the parsing constructor and the default
            // instance both begin from initFields.
            return aclFullAccess;
        }

        /**
         * Sets default values only; presence bits are left alone, so fields set here still count
         * as absent.
         */
        private void initFields() {
            oxygenAclGuid = "F8852F19-F8C5-46a1-99C3-4209748693F3";
            oxygenServiceId = "api.host.example";
            aclFullAccess = -1;
        }
        /**
         * Three states: -1 not yet checked, 1 initialized, 0 not initialized. With no required
         * fields, the check always stores 1.
         */
        private byte memoizedIsInitialized = -1;
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes fields in ascending field-number order, then appends any unknown fields, so
         * output from a parsed message keeps the unrecognized parts.
         */
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Fills the cached size first; it also turns String values into cached ByteStrings
            // through the bytes getters, so the writes below reuse them.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeBytes(1, getOXYGENACLGUIDBytes());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeBytes(2, getOXYGENSERVICEIDBytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                // A negative int32 such as the -1 default is sign-extended to a 10-byte varint on
                // the wire.
                output.writeInt32(3, aclFullAccess);
            }
            getUnknownFields().writeTo(output);
        }

        /**
         * -1 means not yet computed. Caching holds because a built message's values never change;
         * only their String or ByteString form does, and that does not change the encoded length.
         */
        private int memoizedSerializedSize = -1;
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            // Worked example: only field 3 set to -1 gives 1 tag byte plus 10 varint bytes = 11.
            // Only field 1 set to a 36-character ASCII value gives 1 tag byte + 1 length byte + 36
            // = 38.
            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeBytesSize(1, getOXYGENACLGUIDBytes());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeBytesSize(2, getOXYGENSERVICEIDBytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeInt32Size(3, aclFullAccess);
            }
            // Unknown fields count toward the size, matching what writeTo appends.
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Java serialization goes through writeReplace, which hands off to the superclass's
         * replacement form, so this class's own field layout is not what gets serialized.
         */
        private static final long serialVersionUID = 0L;
        @Override
        protected Object writeReplace()
                throws ObjectStreamException {
            // Delegates to the superclass so Java serialization writes the protobuf replacement
            // object rather than this instance's fields.
            return super.writeReplace();
        }

        /**
         * These overloads differ only in input source and in whether an extension registry is
         * passed. An empty input gives a message with no presence bits set, so every getter
         * returns its default.
         */
        public static id parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static id parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        /**
         * Parses a whole byte array; bytes after the last field are not allowed, since end of
         * input is what ends the parse.
         */
        public static id parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static id parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static id parseFrom(InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }
        public static id parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }
        /**
         * Reads a varint length prefix and then that many bytes; at a clean end of stream it
         * returns null instead of throwing, so callers reading a sequence must check for null.
         */
        public static id parseDelimitedFrom(InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }
        public static id parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }
        public static id parseFrom(
                CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }
        public static id parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Starts from an empty builder whose values equal the defaults and whose presence bits are
         * all clear.
         */
        public static Builder newBuilder() { return Builder.create(); }
        public Builder newBuilderForType() { return newBuilder(); }
        /**
         * Copies only the prototype's present fields and unknown fields into a fresh builder.
         */
        public static Builder newBuilder(id prototype) {
            return newBuilder().mergeFrom(prototype);
        }
        /**
         * Lets a caller derive a modified copy without touching this message, which stays
         * immutable.
         */
        public Builder toBuilder() { return newBuilder(this); }

        /**
         * Used by the runtime when this message sits inside a parent builder; the parent is passed
         * to the superclass so changes here can be reported to it through onChanged.
         */
        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }
        /**
         * Protobuf type {@code com.lanretro.oxygen.rest.accounts.messages.id}
         */
        public static final class Builder extends
                GeneratedMessage.Builder<Builder>
                implements idOrBuilder {
            /**
             * Same descriptor the message class returns, so reflection sees the builder and
             * message as one type.
             */
            public static final Descriptors.Descriptor
            getDescriptor() {
                return SsoConsts.idDescriptor;
            }

            /**
             * Same lazily initialized table as the message class, bound to both classes.
             */
            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return SsoConsts.idFieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                id.class, Builder.class);
            }

            // Construct using com.lanretro.oxygen.rest.accounts.messages.SsoConsts.id.newBuilder()
            private Builder() {
                // This builder owns no nested message builders, so the call does nothing.
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                // The parent is kept by the superclass so onChanged calls reach it.
                super(parent);
                maybeForceBuilderInitialization();
            }
            private void maybeForceBuilderInitialization() {
            }
            /**
             * Private factory used by newBuilder and clone; outside code gets builders only
             * through id.newBuilder.
             */
            private static Builder create() {
                return new Builder();
            }

            /**
             * Restores each field to its default and clears its bit in turn, leaving bitField0_ at
             * 0, so a later build gives a message equal to the default instance.
             */
            public Builder clear() {
                super.clear();
                oxygenAclGuid = "F8852F19-F8C5-46a1-99C3-4209748693F3";
                bitField0_ = (bitField0_ & ~0x00000001);
                oxygenServiceId = "api.host.example";
                bitField0_ = (bitField0_ & ~0x00000002);
                aclFullAccess = -1;
                bitField0_ = (bitField0_ & ~0x00000004);
                return this;
            }

            /**
             * Builds a snapshot and merges it into a fresh builder; only present fields carry
             * over, and absent ones keep the new builder's identical defaults.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return SsoConsts.idDescriptor;
            }

            /**
             * Shares the message's single default instance.
             */
            public id getDefaultInstanceForType() {
                return id.getDefaultInstance();
            }

            /**
             * The isInitialized check passes every time because no field is required, so this
             * never throws and returns the same result as buildPartial.
             */
            public id build() {
                id result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Creates the message and then copies every field value across, present or not, while
             * moving only the set presence bits. An absent field therefore carries the builder's
             * value, which is always its default, because the bit is cleared only where the
             * default is written back.
             */
            public id buildPartial() {
                id result = new id(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                // The String or ByteString reference is shared, not copied; both types are
                // immutable, so the builder can keep changing without affecting the built message.
                result.oxygenAclGuid = oxygenAclGuid;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.oxygenServiceId = oxygenServiceId;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.aclFullAccess = aclFullAccess;
                // Bits are assigned last, after every value, so the message's has methods match
                // exactly the fields that were present in the builder.
                result.bitField0_ = to_bitField0_;
                // Marks the builder as built, so the runtime can tell a parent builder of later
                // changes.
                onBuilt();
                return result;
            }

            /**
             * Uses the typed fast path when given an id; any other message type falls back to the
             * superclass's reflective merge.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof id) {
                    return mergeFrom((id)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Present fields in other overwrite this builder's values, while absent ones leave
             * them unchanged. Example: if this builder has field 2 set and other has only field 1,
             * both bits end up set.
             */
            public Builder mergeFrom(id other) {
                // Identity check: merging the default instance can change nothing, since it has no
                // fields present, so the method returns at once.
                if (other == id.getDefaultInstance()) return this;
                if (other.hasOXYGENACLGUID()) {
                    bitField0_ |= 0x00000001;
                    // Copies the stored reference directly, keeping whichever String or ByteString
                    // form other holds and skipping a decode.
                    oxygenAclGuid = other.oxygenAclGuid;
                    onChanged();
                }
                if (other.hasOXYGENSERVICEID()) {
                    bitField0_ |= 0x00000002;
                    oxygenServiceId = other.oxygenServiceId;
                    onChanged();
                }
                if (other.hasACLFULLACCESS()) {
                    // Goes through the setter, which sets bit 0x4 and calls onChanged, unlike the
                    // string fields above, which assign directly.
                    setACLFULLACCESS(other.getACLFULLACCESS());
                }
                // Unknown fields from other are added to this builder's unknown fields, not
                // substituted for them.
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * No field is required, so a builder counts as complete in any state.
             */
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Parses from a stream and merges the result into this builder.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                id parsedMessage = null;
                try {
                    // Parses into a separate message first, so the merge rules of mergeFrom(id)
                    // apply to the stream data.
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // On a parse error, the fields read before the failure are taken from the
                    // exception so the finally block can still merge them before the error is
                    // rethrown.
                    parsedMessage = (id) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        // Runs on success and on failure alike; after a failed parse the builder
                        // keeps the partial data.
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }
            /**
             * Presence bits, with the same layout as the message: 0x1, 0x2, 0x4 for fields 1 to 3.
             */
            private int bitField0_;

            // optional string OXYGEN_ACL_GUID = 1 [default = "F8852F19-F8C5-46a1-99C3-4209748693F3"];
            private Object oxygenAclGuid = "F8852F19-F8C5-46a1-99C3-4209748693F3";
            /**
             * <code>optional string OXYGEN_ACL_GUID = 1 [default = "F8852F19-F8C5-46a1-99C3-4209748693F3"];</code>
             */
            public boolean hasOXYGENACLGUID() {
                // Bit 0x1 reflects only set, merged or parsed values; a new builder reports false.
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }
            /**
             * <code>optional string OXYGEN_ACL_GUID = 1 [default = "F8852F19-F8C5-46a1-99C3-4209748693F3"];</code>
             */
            public String getOXYGENACLGUID() {
                // Same lazy decode as the message getter, with the branches in the other order;
                // invalid UTF-8 bytes stay stored as bytes.
                Object ref = oxygenAclGuid;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        oxygenAclGuid = s;
                    }
                    return s;
                } else {
                    return (String) ref;
                }
            }
            /**
             * <code>optional string OXYGEN_ACL_GUID = 1 [default = "F8852F19-F8C5-46a1-99C3-4209748693F3"];</code>
             */
            public ByteString
            getOXYGENACLGUIDBytes() {
                // Encodes a stored String once and keeps the ByteString for later calls.
                Object ref = oxygenAclGuid;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    oxygenAclGuid = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }
            /**
             * <code>optional string OXYGEN_ACL_GUID = 1 [default = "F8852F19-F8C5-46a1-99C3-4209748693F3"];</code>
             */
            public Builder setOXYGENACLGUID(
                    String value) {
                // Null is rejected with NullPointerException before any state changes, so a failed
                // call leaves the bit and value as they were.
                if (value == null) {
                    throw new NullPointerException();
                }
                // Setting a value equal to the default still sets the bit, so writeTo will emit
                // it.
                bitField0_ |= 0x00000001;
                oxygenAclGuid = value;
                onChanged();
                return this;
            }
            /**
             * <code>optional string OXYGEN_ACL_GUID = 1 [default = "F8852F19-F8C5-46a1-99C3-4209748693F3"];</code>
             */
            public Builder clearOXYGENACLGUID() {
                // Reads the default back from the default instance, which initFields filled, so
                // the restored value matches the parse-time default.
                bitField0_ = (bitField0_ & ~0x00000001);
                oxygenAclGuid = getDefaultInstance().getOXYGENACLGUID();
                onChanged();
                return this;
            }
            /**
             * <code>optional string OXYGEN_ACL_GUID = 1 [default = "F8852F19-F8C5-46a1-99C3-4209748693F3"];</code>
             */
            public Builder setOXYGENACLGUIDBytes(
                    ByteString value) {
                // Stores the bytes without checking for UTF-8; a later getOXYGENACLGUID decodes
                // them, replacing invalid sequences, while serialization writes the bytes
                // unchanged.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                oxygenAclGuid = value;
                onChanged();
                return this;
            }

            // optional string OXYGEN_SERVICE_ID = 2 [default = "api.host.example"];
            private Object oxygenServiceId = "api.host.example";
            /**
             * <code>optional string OXYGEN_SERVICE_ID = 2 [default = "api.host.example"];</code>
             */
            public boolean hasOXYGENSERVICEID() {
                // Bit 0x2 tracks field 2 in the builder.
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }
            /**
             * <code>optional string OXYGEN_SERVICE_ID = 2 [default = "api.host.example"];</code>
             */
            public String getOXYGENSERVICEID() {
                // Same decode-and-cache rule as the field-1 builder getter.
                Object ref = oxygenServiceId;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        oxygenServiceId = s;
                    }
                    return s;
                } else {
                    return (String) ref;
                }
            }
            /**
             * <code>optional string OXYGEN_SERVICE_ID = 2 [default = "api.host.example"];</code>
             */
            public ByteString
            getOXYGENSERVICEIDBytes() {
                // Same encode-once caching as the field-1 builder bytes getter.
                Object ref = oxygenServiceId;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    oxygenServiceId = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }
            /**
             * <code>optional string OXYGEN_SERVICE_ID = 2 [default = "api.host.example"];</code>
             */
            public Builder setOXYGENSERVICEID(
                    String value) {
                // Rejects null the same way as the field-1 setter; any other string, including an
                // empty one, sets bit 0x2.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                oxygenServiceId = value;
                onChanged();
                return this;
            }
            /**
             * <code>optional string OXYGEN_SERVICE_ID = 2 [default = "api.host.example"];</code>
             */
            public Builder clearOXYGENSERVICEID() {
                // Clears bit 0x2 and restores the default held by the default instance.
                bitField0_ = (bitField0_ & ~0x00000002);
                oxygenServiceId = getDefaultInstance().getOXYGENSERVICEID();
                onChanged();
                return this;
            }
            /**
             * <code>optional string OXYGEN_SERVICE_ID = 2 [default = "api.host.example"];</code>
             */
            public Builder setOXYGENSERVICEIDBytes(
                    ByteString value) {
                // Stores raw bytes without validation, as for field 1.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                oxygenServiceId = value;
                onChanged();
                return this;
            }

            // optional int32 ACL_FULL_ACCESS = 3 [default = -1];
            private int aclFullAccess = -1;
            /**
             * <code>optional int32 ACL_FULL_ACCESS = 3 [default = -1];</code>
             */
            public boolean hasACLFULLACCESS() {
                // Bit 0x4 tracks field 3 in the builder.
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }
            /**
             * <code>optional int32 ACL_FULL_ACCESS = 3 [default = -1];</code>
             */
            public int getACLFULLACCESS() {
                return aclFullAccess;
            }
            /**
             * <code>optional int32 ACL_FULL_ACCESS = 3 [default = -1];</code>
             */
            public Builder setACLFULLACCESS(int value) {
                // No null check is needed for a primitive. Setting -1 still sets the bit, so the
                // built message emits 11 bytes for this field (1 tag byte plus a 10-byte varint).
                bitField0_ |= 0x00000004;
                aclFullAccess = value;
                onChanged();
                return this;
            }
            /**
             * <code>optional int32 ACL_FULL_ACCESS = 3 [default = -1];</code>
             */
            public Builder clearACLFULLACCESS() {
                // Restores the literal -1 here instead of reading it from the default instance, as
                // the string fields do; both give the same value.
                bitField0_ = (bitField0_ & ~0x00000004);
                aclFullAccess = -1;
                onChanged();
                return this;
            }
        }

        static {
            // Uses the constructor that skips initFields, so initFields is called here to give the
            // default instance its defaults with no presence bits set.
            defaultInstance = new id(true);
            defaultInstance.initFields();
        }
    }

    /**
     * Read-only view shared by AclGuidV2 and its Builder; each of the five fields has a has
     * method, a String getter and a ByteString getter.
     */
    public interface AclGuidV2OrBuilder
            extends MessageOrBuilder {

        // optional string ACL_GUID_REGISTER_MACHINE = 1 [default = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D"];
        /**
         * <code>optional string ACL_GUID_REGISTER_MACHINE = 1 [default = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D"];</code>
         */
        boolean hasACLGUIDREGISTERMACHINE();
        /**
         * <code>optional string ACL_GUID_REGISTER_MACHINE = 1 [default = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D"];</code>
         */
        String getACLGUIDREGISTERMACHINE();
        /**
         * <code>optional string ACL_GUID_REGISTER_MACHINE = 1 [default = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D"];</code>
         */
        ByteString
        getACLGUIDREGISTERMACHINEBytes();

        // optional string ACL_GUID_DATASTORE_READ = 2 [default = "4B05419E-9878-464e-B55D-F208B07F6AA7"];
        /**
         * <code>optional string ACL_GUID_DATASTORE_READ = 2 [default = "4B05419E-9878-464e-B55D-F208B07F6AA7"];</code>
         */
        boolean hasACLGUIDDATASTOREREAD();
        /**
         * <code>optional string ACL_GUID_DATASTORE_READ = 2 [default = "4B05419E-9878-464e-B55D-F208B07F6AA7"];</code>
         */
        String getACLGUIDDATASTOREREAD();
        /**
         * <code>optional string ACL_GUID_DATASTORE_READ = 2 [default = "4B05419E-9878-464e-B55D-F208B07F6AA7"];</code>
         */
        ByteString
        getACLGUIDDATASTOREREADBytes();

        // optional string ACL_GUID_DATASTORE_WRITE = 3 [default = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62"];
        /**
         * <code>optional string ACL_GUID_DATASTORE_WRITE = 3 [default = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62"];</code>
         */
        boolean hasACLGUIDDATASTOREWRITE();
        /**
         * <code>optional string ACL_GUID_DATASTORE_WRITE = 3 [default = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62"];</code>
         */
        String getACLGUIDDATASTOREWRITE();
        /**
         * <code>optional string ACL_GUID_DATASTORE_WRITE = 3 [default = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62"];</code>
         */
        ByteString
        getACLGUIDDATASTOREWRITEBytes();

        // optional string ACL_GUID_MACHINE_OWNER_INFO = 4 [default = "44396799-3A63-4385-8E0F-648723094FE3"];
        /**
         * <code>optional string ACL_GUID_MACHINE_OWNER_INFO = 4 [default = "44396799-3A63-4385-8E0F-648723094FE3"];</code>
         */
        boolean hasACLGUIDMACHINEOWNERINFO();
        /**
         * <code>optional string ACL_GUID_MACHINE_OWNER_INFO = 4 [default = "44396799-3A63-4385-8E0F-648723094FE3"];</code>
         */
        String getACLGUIDMACHINEOWNERINFO();
        /**
         * <code>optional string ACL_GUID_MACHINE_OWNER_INFO = 4 [default = "44396799-3A63-4385-8E0F-648723094FE3"];</code>
         */
        ByteString
        getACLGUIDMACHINEOWNERINFOBytes();

        // optional string ACL_GUID_FULL_ACCESS = 5 [default = "42305456-406C-4D7C-8DB8-942D7B48993A"];
        /**
         * <code>optional string ACL_GUID_FULL_ACCESS = 5 [default = "42305456-406C-4D7C-8DB8-942D7B48993A"];</code>
         */
        boolean hasACLGUIDFULLACCESS();
        /**
         * <code>optional string ACL_GUID_FULL_ACCESS = 5 [default = "42305456-406C-4D7C-8DB8-942D7B48993A"];</code>
         */
        String getACLGUIDFULLACCESS();
        /**
         * <code>optional string ACL_GUID_FULL_ACCESS = 5 [default = "42305456-406C-4D7C-8DB8-942D7B48993A"];</code>
         */
        ByteString
        getACLGUIDFULLACCESSBytes();
    }
    /**
     * Protobuf type {@code com.lanretro.oxygen.rest.accounts.messages.AclGuidV2}
     */
    public static final class AclGuidV2 extends
            GeneratedMessage
            implements AclGuidV2OrBuilder {
        // Use AclGuidV2.newBuilder() to construct.
        private AclGuidV2(GeneratedMessage.Builder<?> builder) {
            // Used only by AclGuidV2.Builder.buildPartial, which assigns the five values and
            // presence bits after this returns.
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }
        /**
         * Leaves the five string fields null until the static block calls initFields.
         */
        private AclGuidV2(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

        /**
         * Set once in the static block; its bitField0_ is 0, so all five has methods report false
         * while the getters return defaults.
         */
        private static final AclGuidV2 defaultInstance;
        public static AclGuidV2 getDefaultInstance() {
            return defaultInstance;
        }

        public AclGuidV2 getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Keeps unrecognized fields so they are written back out unchanged.
         */
        private final UnknownFieldSet unknownFields;
        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }
        /**
         * Parses fields 1 to 5, all length-delimited strings, storing raw bytes and setting one
         * presence bit for each.
         */
        private AclGuidV2(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Defaults come first, so any field absent from the input keeps its default.
            initFields();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    // readTag gives 0 at end of input, which stops the loop.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Stores an unrecognized tag in unknownFields; parseUnknownField returning
                        // false on an end-group tag also ends the loop.
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 10 = (1 << 3) | 2, field 1 length-delimited. A repeated occurrence
                        // overwrites the earlier value.
                        case 10: {
                            aclGuidRegisterMachine = input.readBytes();
                            bitField0_ |= 0x00000001;
                            break;
                        }
                        // Tag 18 = (2 << 3) | 2, field 2.
                        case 18: {
                            aclGuidDatastoreRead = input.readBytes();
                            bitField0_ |= 0x00000002;
                            break;
                        }
                        // Tag 26 = (3 << 3) | 2, field 3.
                        case 26: {
                            aclGuidDatastoreWrite = input.readBytes();
                            bitField0_ |= 0x00000004;
                            break;
                        }
                        // Tag 34 = (4 << 3) | 2, field 4, marked with bit 0x8.
                        case 34: {
                            aclGuidMachineOwnerInfo = input.readBytes();
                            bitField0_ |= 0x00000008;
                            break;
                        }
                        // Tag 42 = (5 << 3) | 2, field 5, marked with bit 0x10.
                        case 42: {
                            aclGuidFullAccess = input.readBytes();
                            bitField0_ |= 0x00000010;
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partial message goes with the exception so Builder.mergeFrom can keep what
                // was read.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Other I/O failures are wrapped the same way, again carrying the partial message.
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // In finally so unknown fields are built even when parsing stops early.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }
        public static final Descriptors.Descriptor
        getDescriptor() {
            // Returns the second message descriptor from the outer static initializer.
            return SsoConsts.aclGuidV2Descriptor;
        }

        protected GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
            // Resolved lazily on first reflective use with both the message and builder classes.
            return SsoConsts.aclGuidV2FieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            AclGuidV2.class, Builder.class);
        }

        /**
         * Shared parser behind every static parse method; parsePartialFrom runs the parsing
         * constructor above.
         */
        public static Parser<AclGuidV2> PARSER =
                new AbstractParser<AclGuidV2>() {
                    public AclGuidV2 parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new AclGuidV2(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<AclGuidV2> getParserForType() {
            return PARSER;
        }

        /**
         * Presence bits: 0x01, 0x02, 0x04, 0x08, 0x10 for fields 1 to 5. All five present gives
         * 0x1F.
         */
        private int bitField0_;
        // optional string ACL_GUID_REGISTER_MACHINE = 1 [default = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D"];
        public static final int ACL_GUID_REGISTER_MACHINE_FIELD_NUMBER = 1;
        /**
         * Holds a String or ByteString; the getters convert between the two and cache the result.
         */
        private Object aclGuidRegisterMachine;
        /**
         * <code>optional string ACL_GUID_REGISTER_MACHINE = 1 [default = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D"];</code>
         */
        public boolean hasACLGUIDREGISTERMACHINE() {
            // True only when field 1 was present, whatever its value.
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }
        /**
         * <code>optional string ACL_GUID_REGISTER_MACHINE = 1 [default = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D"];</code>
         */
        public String getACLGUIDREGISTERMACHINE() {
            // Decodes parsed bytes on first read.
            Object ref = aclGuidRegisterMachine;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                // Caches the String only for valid UTF-8, so invalid bytes are kept as they were
                // and written out unchanged.
                if (bs.isValidUtf8()) {
                    aclGuidRegisterMachine = s;
                }
                return s;
            }
        }
        /**
         * <code>optional string ACL_GUID_REGISTER_MACHINE = 1 [default = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D"];</code>
         */
        public ByteString
        getACLGUIDREGISTERMACHINEBytes() {
            // Encodes a String once and caches the ByteString, so sizing and writing share it.
            Object ref = aclGuidRegisterMachine;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                aclGuidRegisterMachine = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional string ACL_GUID_DATASTORE_READ = 2 [default = "4B05419E-9878-464e-B55D-F208B07F6AA7"];
        public static final int ACL_GUID_DATASTORE_READ_FIELD_NUMBER = 2;
        private Object aclGuidDatastoreRead;
        /**
         * <code>optional string ACL_GUID_DATASTORE_READ = 2 [default = "4B05419E-9878-464e-B55D-F208B07F6AA7"];</code>
         */
        public boolean hasACLGUIDDATASTOREREAD() {
            // Bit 0x2 marks field 2.
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }
        /**
         * <code>optional string ACL_GUID_DATASTORE_READ = 2 [default = "4B05419E-9878-464e-B55D-F208B07F6AA7"];</code>
         */
        public String getACLGUIDDATASTOREREAD() {
            // Same lazy decode-and-cache rule as field 1.
            Object ref = aclGuidDatastoreRead;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    aclGuidDatastoreRead = s;
                }
                return s;
            }
        }
        /**
         * <code>optional string ACL_GUID_DATASTORE_READ = 2 [default = "4B05419E-9878-464e-B55D-F208B07F6AA7"];</code>
         */
        public ByteString
        getACLGUIDDATASTOREREADBytes() {
            // Same encode-once caching as field 1.
            Object ref = aclGuidDatastoreRead;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                aclGuidDatastoreRead = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional string ACL_GUID_DATASTORE_WRITE = 3 [default = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62"];
        public static final int ACL_GUID_DATASTORE_WRITE_FIELD_NUMBER = 3;
        private Object aclGuidDatastoreWrite;
        /**
         * <code>optional string ACL_GUID_DATASTORE_WRITE = 3 [default = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62"];</code>
         */
        public boolean hasACLGUIDDATASTOREWRITE() {
            // Bit 0x4 marks field 3.
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }
        /**
         * <code>optional string ACL_GUID_DATASTORE_WRITE = 3 [default = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62"];</code>
         */
        public String getACLGUIDDATASTOREWRITE() {
            // Same lazy decode-and-cache rule as field 1.
            Object ref = aclGuidDatastoreWrite;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    aclGuidDatastoreWrite = s;
                }
                return s;
            }
        }
        /**
         * <code>optional string ACL_GUID_DATASTORE_WRITE = 3 [default = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62"];</code>
         */
        public ByteString
        getACLGUIDDATASTOREWRITEBytes() {
            // Same encode-once caching as field 1.
            Object ref = aclGuidDatastoreWrite;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                aclGuidDatastoreWrite = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional string ACL_GUID_MACHINE_OWNER_INFO = 4 [default = "44396799-3A63-4385-8E0F-648723094FE3"];
        public static final int ACL_GUID_MACHINE_OWNER_INFO_FIELD_NUMBER = 4;
        private Object aclGuidMachineOwnerInfo;
        /**
         * <code>optional string ACL_GUID_MACHINE_OWNER_INFO = 4 [default = "44396799-3A63-4385-8E0F-648723094FE3"];</code>
         */
        public boolean hasACLGUIDMACHINEOWNERINFO() {
            // Bit 0x8 marks field 4.
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }
        /**
         * <code>optional string ACL_GUID_MACHINE_OWNER_INFO = 4 [default = "44396799-3A63-4385-8E0F-648723094FE3"];</code>
         */
        public String getACLGUIDMACHINEOWNERINFO() {
            // Same lazy decode-and-cache rule as field 1.
            Object ref = aclGuidMachineOwnerInfo;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    aclGuidMachineOwnerInfo = s;
                }
                return s;
            }
        }
        /**
         * <code>optional string ACL_GUID_MACHINE_OWNER_INFO = 4 [default = "44396799-3A63-4385-8E0F-648723094FE3"];</code>
         */
        public ByteString
        getACLGUIDMACHINEOWNERINFOBytes() {
            // Same encode-once caching as field 1.
            Object ref = aclGuidMachineOwnerInfo;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                aclGuidMachineOwnerInfo = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // optional string ACL_GUID_FULL_ACCESS = 5 [default = "42305456-406C-4D7C-8DB8-942D7B48993A"];
        public static final int ACL_GUID_FULL_ACCESS_FIELD_NUMBER = 5;
        private Object aclGuidFullAccess;
        /**
         * <code>optional string ACL_GUID_FULL_ACCESS = 5 [default = "42305456-406C-4D7C-8DB8-942D7B48993A"];</code>
         */
        public boolean hasACLGUIDFULLACCESS() {
            // Bit 0x10 (decimal 16) marks field 5, the fifth bit.
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }
        /**
         * <code>optional string ACL_GUID_FULL_ACCESS = 5 [default = "42305456-406C-4D7C-8DB8-942D7B48993A"];</code>
         */
        public String getACLGUIDFULLACCESS() {
            // Same lazy decode-and-cache rule as field 1.
            Object ref = aclGuidFullAccess;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    aclGuidFullAccess = s;
                }
                return s;
            }
        }
        /**
         * <code>optional string ACL_GUID_FULL_ACCESS = 5 [default = "42305456-406C-4D7C-8DB8-942D7B48993A"];</code>
         */
        public ByteString
        getACLGUIDFULLACCESSBytes() {
            // Same encode-once caching as field 1.
            Object ref = aclGuidFullAccess;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                aclGuidFullAccess = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Gives all five fields their 36-character defaults while leaving their presence bits
         * clear.
         */
        private void initFields() {
            aclGuidRegisterMachine = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D";
            aclGuidDatastoreRead = "4B05419E-9878-464e-B55D-F208B07F6AA7";
            aclGuidDatastoreWrite = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62";
            aclGuidMachineOwnerInfo = "44396799-3A63-4385-8E0F-648723094FE3";
            aclGuidFullAccess = "42305456-406C-4D7C-8DB8-942D7B48993A";
        }
        /**
         * No required fields, so the memo always settles at 1.
         */
        private byte memoizedIsInitialized = -1;
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes present fields in ascending number order, then unknown fields.
         */
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Fills the size cache and converts String values to cached ByteStrings before
            // writing.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeBytes(1, getACLGUIDREGISTERMACHINEBytes());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeBytes(2, getACLGUIDDATASTOREREADBytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeBytes(3, getACLGUIDDATASTOREWRITEBytes());
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                output.writeBytes(4, getACLGUIDMACHINEOWNERINFOBytes());
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeBytes(5, getACLGUIDFULLACCESSBytes());
            }
            // Unknown fields go last, after all known fields.
            getUnknownFields().writeTo(output);
        }

        /**
         * -1 means not yet computed; the cached value stays valid because a built message's
         * contents do not change.
         */
        private int memoizedSerializedSize = -1;
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            // Worked example: all five fields set to 36-character ASCII values give 5 × (1 tag + 1
            // length + 36) = 190 bytes, plus any unknown fields.
            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeBytesSize(1, getACLGUIDREGISTERMACHINEBytes());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeBytesSize(2, getACLGUIDDATASTOREREADBytes());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeBytesSize(3, getACLGUIDDATASTOREWRITEBytes());
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                size += CodedOutputStream
                        .computeBytesSize(4, getACLGUIDMACHINEOWNERINFOBytes());
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                size += CodedOutputStream
                        .computeBytesSize(5, getACLGUIDFULLACCESSBytes());
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Java serialization goes through writeReplace, which hands off to the superclass's
         * replacement form.
         */
        private static final long serialVersionUID = 0L;
        @Override
        protected Object writeReplace()
                throws ObjectStreamException {
            // Delegates to the superclass so Java serialization uses the protobuf replacement
            // object.
            return super.writeReplace();
        }

        /**
         * All parse overloads route to PARSER; an empty input gives a message with no fields
         * present.
         */
        public static AclGuidV2 parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static AclGuidV2 parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static AclGuidV2 parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }
        public static AclGuidV2 parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }
        public static AclGuidV2 parseFrom(InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }
        public static AclGuidV2 parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }
        /**
         * Reads a varint length prefix and then the message; returns null at a clean end of
         * stream.
         */
        public static AclGuidV2 parseDelimitedFrom(InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }
        public static AclGuidV2 parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }
        public static AclGuidV2 parseFrom(
                CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }
        public static AclGuidV2 parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * A new builder holds all defaults with no bits set.
         */
        public static Builder newBuilder() { return Builder.create(); }
        public Builder newBuilderForType() { return newBuilder(); }
        /**
         * Copies only the prototype's present fields and unknown fields.
         */
        public static Builder newBuilder(AclGuidV2 prototype) {
            return newBuilder().mergeFrom(prototype);
        }
        public Builder toBuilder() { return newBuilder(this); }

        /**
         * Builder bound to a parent, which onChanged notifies of edits.
         */
        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }
        /**
         * Protobuf type {@code com.lanretro.oxygen.rest.accounts.messages.AclGuidV2}
         */
        public static final class Builder extends
                GeneratedMessage.Builder<Builder>
                implements AclGuidV2OrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return SsoConsts.aclGuidV2Descriptor;
            }

            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return SsoConsts.aclGuidV2FieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                AclGuidV2.class, Builder.class);
            }

            // Construct using com.lanretro.oxygen.rest.accounts.messages.SsoConsts.AclGuidV2.newBuilder()
            private Builder() {
                // This builder owns no nested builders, so the call does nothing.
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }
            private void maybeForceBuilderInitialization() {
            }
            private static Builder create() {
                return new Builder();
            }

            /**
             * Restores all five defaults and clears their bits, leaving bitField0_ at 0.
             */
            public Builder clear() {
                super.clear();
                aclGuidRegisterMachine = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D";
                bitField0_ = (bitField0_ & ~0x00000001);
                aclGuidDatastoreRead = "4B05419E-9878-464e-B55D-F208B07F6AA7";
                bitField0_ = (bitField0_ & ~0x00000002);
                aclGuidDatastoreWrite = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62";
                bitField0_ = (bitField0_ & ~0x00000004);
                aclGuidMachineOwnerInfo = "44396799-3A63-4385-8E0F-648723094FE3";
                bitField0_ = (bitField0_ & ~0x00000008);
                aclGuidFullAccess = "42305456-406C-4D7C-8DB8-942D7B48993A";
                bitField0_ = (bitField0_ & ~0x00000010);
                return this;
            }

            /**
             * A snapshot merged into a fresh builder; absent fields keep the identical defaults.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return SsoConsts.aclGuidV2Descriptor;
            }

            public AclGuidV2 getDefaultInstanceForType() {
                return AclGuidV2.getDefaultInstance();
            }

            /**
             * The required-field check always passes, so this returns the same result as
             * buildPartial.
             */
            public AclGuidV2 build() {
                AclGuidV2 result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies all five values whether present or not, but moves only the set bits; absent
             * fields always hold their defaults, so the result is consistent.
             */
            public AclGuidV2 buildPartial() {
                AclGuidV2 result = new AclGuidV2(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                // The immutable String or ByteString reference is shared with the built message.
                result.aclGuidRegisterMachine = aclGuidRegisterMachine;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.aclGuidDatastoreRead = aclGuidDatastoreRead;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.aclGuidDatastoreWrite = aclGuidDatastoreWrite;
                if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                    to_bitField0_ |= 0x00000008;
                }
                result.aclGuidMachineOwnerInfo = aclGuidMachineOwnerInfo;
                if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                    to_bitField0_ |= 0x00000010;
                }
                result.aclGuidFullAccess = aclGuidFullAccess;
                // Presence bits are applied last, matching what was present in the builder.
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            /**
             * The typed merge is used for AclGuidV2; any other message type takes the superclass's
             * reflective path.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof AclGuidV2) {
                    return mergeFrom((AclGuidV2)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Each present field in other overwrites this builder's value and sets its bit; absent
             * fields leave this builder unchanged.
             */
            public Builder mergeFrom(AclGuidV2 other) {
                // Merging the default instance changes nothing, so the method returns at once.
                if (other == AclGuidV2.getDefaultInstance()) return this;
                if (other.hasACLGUIDREGISTERMACHINE()) {
                    bitField0_ |= 0x00000001;
                    // Copies the stored reference in whichever form other holds it, so no decode
                    // or encode happens here.
                    aclGuidRegisterMachine = other.aclGuidRegisterMachine;
                    onChanged();
                }
                if (other.hasACLGUIDDATASTOREREAD()) {
                    bitField0_ |= 0x00000002;
                    aclGuidDatastoreRead = other.aclGuidDatastoreRead;
                    onChanged();
                }
                if (other.hasACLGUIDDATASTOREWRITE()) {
                    bitField0_ |= 0x00000004;
                    aclGuidDatastoreWrite = other.aclGuidDatastoreWrite;
                    onChanged();
                }
                if (other.hasACLGUIDMACHINEOWNERINFO()) {
                    bitField0_ |= 0x00000008;
                    aclGuidMachineOwnerInfo = other.aclGuidMachineOwnerInfo;
                    onChanged();
                }
                if (other.hasACLGUIDFULLACCESS()) {
                    bitField0_ |= 0x00000010;
                    aclGuidFullAccess = other.aclGuidFullAccess;
                    onChanged();
                }
                // Unknown fields are combined with this builder's own, not substituted for them.
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            public final boolean isInitialized() {
                return true;
            }

            /**
             * Parses from the stream and merges the result; on failure the partial data is merged
             * too before the error is rethrown.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                AclGuidV2 parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // Gets the fields read before the failure from the exception so they are not
                    // lost.
                    parsedMessage = (AclGuidV2) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        // Runs on success or failure, whenever a message, full or partial, is
                        // available.
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }
            /**
             * Builder presence bits, with the same layout as the message: 0x01 to 0x10.
             */
            private int bitField0_;

            // optional string ACL_GUID_REGISTER_MACHINE = 1 [default = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D"];
            private Object aclGuidRegisterMachine = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D";
            /**
             * <code>optional string ACL_GUID_REGISTER_MACHINE = 1 [default = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D"];</code>
             */
            public boolean hasACLGUIDREGISTERMACHINE() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }
            /**
             * <code>optional string ACL_GUID_REGISTER_MACHINE = 1 [default = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D"];</code>
             */
            public String getACLGUIDREGISTERMACHINE() {
                Object ref = aclGuidRegisterMachine;
                // Same lazy decode as the message getter, with the branches in the other order.
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        aclGuidRegisterMachine = s;
                    }
                    return s;
                } else {
                    return (String) ref;
                }
            }
            /**
             * <code>optional string ACL_GUID_REGISTER_MACHINE = 1 [default = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D"];</code>
             */
            public ByteString
            getACLGUIDREGISTERMACHINEBytes() {
                // Encodes a stored String once and caches the ByteString.
                Object ref = aclGuidRegisterMachine;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    aclGuidRegisterMachine = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }
            /**
             * <code>optional string ACL_GUID_REGISTER_MACHINE = 1 [default = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D"];</code>
             */
            public Builder setACLGUIDREGISTERMACHINE(
                    String value) {
                // Null is rejected before any change, leaving bit and value as they were.
                if (value == null) {
                    throw new NullPointerException();
                }
                // Set even when the value equals the default, so the value will be serialized.
                bitField0_ |= 0x00000001;
                aclGuidRegisterMachine = value;
                onChanged();
                return this;
            }
            /**
             * <code>optional string ACL_GUID_REGISTER_MACHINE = 1 [default = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D"];</code>
             */
            public Builder clearACLGUIDREGISTERMACHINE() {
                // Restores the default from the default instance and clears bit 0x01.
                bitField0_ = (bitField0_ & ~0x00000001);
                aclGuidRegisterMachine = getDefaultInstance().getACLGUIDREGISTERMACHINE();
                onChanged();
                return this;
            }
            /**
             * <code>optional string ACL_GUID_REGISTER_MACHINE = 1 [default = "0D8F0C65-5BAA-4bb9-834C-808A8CC3325D"];</code>
             */
            public Builder setACLGUIDREGISTERMACHINEBytes(
                    ByteString value) {
                // Stores the bytes without UTF-8 validation; the String getter decodes them later.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                aclGuidRegisterMachine = value;
                onChanged();
                return this;
            }

            // optional string ACL_GUID_DATASTORE_READ = 2 [default = "4B05419E-9878-464e-B55D-F208B07F6AA7"];
            private Object aclGuidDatastoreRead = "4B05419E-9878-464e-B55D-F208B07F6AA7";
            /**
             * <code>optional string ACL_GUID_DATASTORE_READ = 2 [default = "4B05419E-9878-464e-B55D-F208B07F6AA7"];</code>
             */
            public boolean hasACLGUIDDATASTOREREAD() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }
            /**
             * <code>optional string ACL_GUID_DATASTORE_READ = 2 [default = "4B05419E-9878-464e-B55D-F208B07F6AA7"];</code>
             */
            public String getACLGUIDDATASTOREREAD() {
                Object ref = aclGuidDatastoreRead;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        aclGuidDatastoreRead = s;
                    }
                    return s;
                } else {
                    return (String) ref;
                }
            }
            /**
             * <code>optional string ACL_GUID_DATASTORE_READ = 2 [default = "4B05419E-9878-464e-B55D-F208B07F6AA7"];</code>
             */
            public ByteString
            getACLGUIDDATASTOREREADBytes() {
                Object ref = aclGuidDatastoreRead;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    aclGuidDatastoreRead = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }
            /**
             * <code>optional string ACL_GUID_DATASTORE_READ = 2 [default = "4B05419E-9878-464e-B55D-F208B07F6AA7"];</code>
             */
            public Builder setACLGUIDDATASTOREREAD(
                    String value) {
                // Rejects null; any other value sets bit 0x02.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                aclGuidDatastoreRead = value;
                onChanged();
                return this;
            }
            /**
             * <code>optional string ACL_GUID_DATASTORE_READ = 2 [default = "4B05419E-9878-464e-B55D-F208B07F6AA7"];</code>
             */
            public Builder clearACLGUIDDATASTOREREAD() {
                // Clears bit 0x02 and restores the default from the default instance.
                bitField0_ = (bitField0_ & ~0x00000002);
                aclGuidDatastoreRead = getDefaultInstance().getACLGUIDDATASTOREREAD();
                onChanged();
                return this;
            }
            /**
             * <code>optional string ACL_GUID_DATASTORE_READ = 2 [default = "4B05419E-9878-464e-B55D-F208B07F6AA7"];</code>
             */
            public Builder setACLGUIDDATASTOREREADBytes(
                    ByteString value) {
                // Raw bytes are stored unvalidated, as for field 1.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                aclGuidDatastoreRead = value;
                onChanged();
                return this;
            }

            // optional string ACL_GUID_DATASTORE_WRITE = 3 [default = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62"];
            private Object aclGuidDatastoreWrite = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62";
            /**
             * <code>optional string ACL_GUID_DATASTORE_WRITE = 3 [default = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62"];</code>
             */
            public boolean hasACLGUIDDATASTOREWRITE() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }
            /**
             * <code>optional string ACL_GUID_DATASTORE_WRITE = 3 [default = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62"];</code>
             */
            public String getACLGUIDDATASTOREWRITE() {
                Object ref = aclGuidDatastoreWrite;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        aclGuidDatastoreWrite = s;
                    }
                    return s;
                } else {
                    return (String) ref;
                }
            }
            /**
             * <code>optional string ACL_GUID_DATASTORE_WRITE = 3 [default = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62"];</code>
             */
            public ByteString
            getACLGUIDDATASTOREWRITEBytes() {
                Object ref = aclGuidDatastoreWrite;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    aclGuidDatastoreWrite = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }
            /**
             * <code>optional string ACL_GUID_DATASTORE_WRITE = 3 [default = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62"];</code>
             */
            public Builder setACLGUIDDATASTOREWRITE(
                    String value) {
                // Rejects null; any other value sets bit 0x04.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000004;
                aclGuidDatastoreWrite = value;
                onChanged();
                return this;
            }
            /**
             * <code>optional string ACL_GUID_DATASTORE_WRITE = 3 [default = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62"];</code>
             */
            public Builder clearACLGUIDDATASTOREWRITE() {
                // Clears bit 0x04 and restores the default from the default instance.
                bitField0_ = (bitField0_ & ~0x00000004);
                aclGuidDatastoreWrite = getDefaultInstance().getACLGUIDDATASTOREWRITE();
                onChanged();
                return this;
            }
            /**
             * <code>optional string ACL_GUID_DATASTORE_WRITE = 3 [default = "5C40FD9F-3373-4a1b-BEAB-DA9E409A7B62"];</code>
             */
            public Builder setACLGUIDDATASTOREWRITEBytes(
                    ByteString value) {
                // Raw bytes are stored unvalidated, as for field 1.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000004;
                aclGuidDatastoreWrite = value;
                onChanged();
                return this;
            }

            // optional string ACL_GUID_MACHINE_OWNER_INFO = 4 [default = "44396799-3A63-4385-8E0F-648723094FE3"];
            private Object aclGuidMachineOwnerInfo = "44396799-3A63-4385-8E0F-648723094FE3";
            /**
             * <code>optional string ACL_GUID_MACHINE_OWNER_INFO = 4 [default = "44396799-3A63-4385-8E0F-648723094FE3"];</code>
             */
            public boolean hasACLGUIDMACHINEOWNERINFO() {
                return ((bitField0_ & 0x00000008) == 0x00000008);
            }
            /**
             * <code>optional string ACL_GUID_MACHINE_OWNER_INFO = 4 [default = "44396799-3A63-4385-8E0F-648723094FE3"];</code>
             */
            public String getACLGUIDMACHINEOWNERINFO() {
                Object ref = aclGuidMachineOwnerInfo;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        aclGuidMachineOwnerInfo = s;
                    }
                    return s;
                } else {
                    return (String) ref;
                }
            }
            /**
             * <code>optional string ACL_GUID_MACHINE_OWNER_INFO = 4 [default = "44396799-3A63-4385-8E0F-648723094FE3"];</code>
             */
            public ByteString
            getACLGUIDMACHINEOWNERINFOBytes() {
                Object ref = aclGuidMachineOwnerInfo;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    aclGuidMachineOwnerInfo = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }
            /**
             * <code>optional string ACL_GUID_MACHINE_OWNER_INFO = 4 [default = "44396799-3A63-4385-8E0F-648723094FE3"];</code>
             */
            public Builder setACLGUIDMACHINEOWNERINFO(
                    String value) {
                // Rejects null; any other value sets bit 0x08.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000008;
                aclGuidMachineOwnerInfo = value;
                onChanged();
                return this;
            }
            /**
             * <code>optional string ACL_GUID_MACHINE_OWNER_INFO = 4 [default = "44396799-3A63-4385-8E0F-648723094FE3"];</code>
             */
            public Builder clearACLGUIDMACHINEOWNERINFO() {
                // Clears bit 0x08 and restores the default from the default instance.
                bitField0_ = (bitField0_ & ~0x00000008);
                aclGuidMachineOwnerInfo = getDefaultInstance().getACLGUIDMACHINEOWNERINFO();
                onChanged();
                return this;
            }
            /**
             * <code>optional string ACL_GUID_MACHINE_OWNER_INFO = 4 [default = "44396799-3A63-4385-8E0F-648723094FE3"];</code>
             */
            public Builder setACLGUIDMACHINEOWNERINFOBytes(
                    ByteString value) {
                // Raw bytes are stored unvalidated, as for field 1.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000008;
                aclGuidMachineOwnerInfo = value;
                onChanged();
                return this;
            }

            // optional string ACL_GUID_FULL_ACCESS = 5 [default = "42305456-406C-4D7C-8DB8-942D7B48993A"];
            private Object aclGuidFullAccess = "42305456-406C-4D7C-8DB8-942D7B48993A";
            /**
             * <code>optional string ACL_GUID_FULL_ACCESS = 5 [default = "42305456-406C-4D7C-8DB8-942D7B48993A"];</code>
             */
            public boolean hasACLGUIDFULLACCESS() {
                return ((bitField0_ & 0x00000010) == 0x00000010);
            }
            /**
             * <code>optional string ACL_GUID_FULL_ACCESS = 5 [default = "42305456-406C-4D7C-8DB8-942D7B48993A"];</code>
             */
            public String getACLGUIDFULLACCESS() {
                Object ref = aclGuidFullAccess;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        aclGuidFullAccess = s;
                    }
                    return s;
                } else {
                    return (String) ref;
                }
            }
            /**
             * <code>optional string ACL_GUID_FULL_ACCESS = 5 [default = "42305456-406C-4D7C-8DB8-942D7B48993A"];</code>
             */
            public ByteString
            getACLGUIDFULLACCESSBytes() {
                Object ref = aclGuidFullAccess;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    aclGuidFullAccess = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }
            /**
             * <code>optional string ACL_GUID_FULL_ACCESS = 5 [default = "42305456-406C-4D7C-8DB8-942D7B48993A"];</code>
             */
            public Builder setACLGUIDFULLACCESS(
                    String value) {
                // Rejects null; any other value sets bit 0x10.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000010;
                aclGuidFullAccess = value;
                onChanged();
                return this;
            }
            /**
             * <code>optional string ACL_GUID_FULL_ACCESS = 5 [default = "42305456-406C-4D7C-8DB8-942D7B48993A"];</code>
             */
            public Builder clearACLGUIDFULLACCESS() {
                // Clears bit 0x10 and restores the default from the default instance.
                bitField0_ = (bitField0_ & ~0x00000010);
                aclGuidFullAccess = getDefaultInstance().getACLGUIDFULLACCESS();
                onChanged();
                return this;
            }
            /**
             * <code>optional string ACL_GUID_FULL_ACCESS = 5 [default = "42305456-406C-4D7C-8DB8-942D7B48993A"];</code>
             */
            public Builder setACLGUIDFULLACCESSBytes(
                    ByteString value) {
                // Raw bytes are stored unvalidated, as for field 1.
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000010;
                aclGuidFullAccess = value;
                onChanged();
                return this;
            }
        }

        static {
            // Builds the default instance without initFields and then calls initFields, so all
            // five defaults are in place with no bits set.
            defaultInstance = new AclGuidV2(true);
            defaultInstance.initFields();
        }
    }

    /**
     * Filled by the static initializer below; the id message class and its Builder read it.
     */
    private static Descriptors.Descriptor
            idDescriptor;
    private static
    GeneratedMessage.FieldAccessorTable idFieldAccessorTable;
    /**
     * Filled by the static initializer below; AclGuidV2 and its Builder read it.
     */
    private static Descriptors.Descriptor
            aclGuidV2Descriptor;
    private static
    GeneratedMessage.FieldAccessorTable aclGuidV2FieldAccessorTable;

    /**
     * Used by AclBit.getDescriptor and the message descriptor lookups below; it is set by the time
     * the static initializer finishes.
     */
    public static Descriptors.FileDescriptor
    getDescriptor() {
        return fileDescriptor;
    }
    private static Descriptors.FileDescriptor fileDescriptor;
    static {
        // Serialized descriptor data kept as escaped string literals in two array elements; the
        // runtime joins the pieces in order before parsing, so the elements must stay in this
        // order.
        String[] descriptorData = {
                "\n\017SsoConsts.proto\022*com.lanretro.oxygen.re" +
                        "st.accounts.messages\"\215\001\n\002id\022=\n\017OXYGEN_AC" +
                        "L_GUID\030\001 \001(\t:$F8852F19-F8C5-46a1-99C3-420" +
                        "9748693F3\022+\n\021OXYGEN_SERVICE_ID\030\002 \001(\t:\020" +
                        "api.host.example\022\033\n\017ACL_FULL_ACCESS\030\003 \001(\005" +
                        ":\002-1\"\362\002\n\tAclGuidV2\022G\n\031ACL_GUID_REGISTER_" +
                        "MACHINE\030\001 \001(\t:$0D8F0C65-5BAA-4bb9-834C-808" +
                        "A8CC3325D\022E\n\027ACL_GUID_DATASTORE_READ\030\002 \001" +
                        "(\t:$4B05419E-9878-464e-B55D-F208B07F6AA7\022F\n" +
                        "\030ACL_GUID_DATASTORE_WRITE\030\003 \001(\t:$5C40FD9" +
                        "F-3373-4a1b-BEAB-DA9E409A7B62\022I\n\033ACL_GUID_" +
                        "MACHINE_OWNER_INFO\030\004 \001(\t:$44396799-3A63-4",
                "385-8E0F-648723094FE3\022B\n\024ACL_GUID_FULL_ACC" +
                        "ESS\030\005 \001(\t:$42305456-406C-4D7C-8DB8-942D7B4" +
                        "8993A*o\n\006AclBit\022\030\n\024ACL_REGISTER_MACHINE\020" +
                        "\020\022\026\n\022ACL_DATASTORE_READ\020\001\022\027\n\023ACL_DATASTO" +
                        "RE_WRITE\020\002\022\032\n\026ACL_MACHINE_OWNER_INFO\020\003B" +
                        ".\n*com.lanretro.oxygen.rest.accounts.me" +
                        "ssagesH\001"
        };
        // Receives the built root descriptor; returning null means no extension registry is
        // needed, which matches the empty registerAllExtensions.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        // Stores the root so getDescriptor can return it to everything below.
                        fileDescriptor = root;
                        return null;
                    }
                };
        // Builds the file descriptor with an empty dependency array, since this file imports no
        // other descriptors.
        Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[] {
                        }, assigner);
        // Position 0 of the message types is id; the lookup depends on the order in which the
        // embedded data lists its messages.
        idDescriptor =
                getDescriptor().getMessageTypes().get(0);
        // Each name is the accessor suffix on the message and builder: OXYGENACLGUID matches
        // hasOXYGENACLGUID, getOXYGENACLGUID and setOXYGENACLGUID. Renaming a method without
        // updating this list breaks reflective access.
        idFieldAccessorTable = new
                GeneratedMessage.FieldAccessorTable(
                idDescriptor,
                new String[] { "OXYGENACLGUID", "OXYGENSERVICEID", "ACLFULLACCESS", });
        // Position 1 of the message types is AclGuidV2.
        aclGuidV2Descriptor =
                getDescriptor().getMessageTypes().get(1);
        // Five suffixes in field-number order, each matching the has, get and set methods of
        // AclGuidV2 and its Builder for reflective access.
        aclGuidV2FieldAccessorTable = new
                GeneratedMessage.FieldAccessorTable(
                aclGuidV2Descriptor,
                new String[] { "ACLGUIDREGISTERMACHINE", "ACLGUIDDATASTOREREAD", "ACLGUIDDATASTOREWRITE", "ACLGUIDMACHINEOWNERINFO", "ACLGUIDFULLACCESS", });
    }
}
