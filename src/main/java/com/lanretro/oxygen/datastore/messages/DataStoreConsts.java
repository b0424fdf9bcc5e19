/*
 * Declares two protocol-buffer enums: DSMessage, the request kinds with wire numbers 32 to 43 (35,
 * 36 and 38 unused), and DSError, the error codes 32 to 34. It also holds the file descriptor that
 * both enums are described by. A static initializer builds that descriptor from serialized data,
 * with BaseConsts' descriptor as a dependency, and stores it through a callback. Each enum's
 * getDescriptor then takes its enum type from that file descriptor by position. Each constant
 * carries two numbers: an index, its position in the descriptor's value list, and a value, its
 * wire number.
 */
package com.lanretro.oxygen.datastore.messages;

public final class DataStoreConsts {
  private DataStoreConsts() {}
  /**
   * The body is empty, so the registry is returned unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Protobuf enum {@code com.lanretro.oxygen.datastore.constants.DSMessage}
   */
  public enum DSMessage
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * <code>MSG_CREATE_PBAG_REQUEST = 32;</code>
     */
    MSG_CREATE_PBAG_REQUEST(0, 32),
    /**
     * <code>MSG_UPDATE_PBAG_REQUEST = 33;</code>
     */
    MSG_UPDATE_PBAG_REQUEST(1, 33),
    /**
     * <code>MSG_DELETE_PBAG_REQUEST = 34;</code>
     */
    MSG_DELETE_PBAG_REQUEST(2, 34),
    /**
     * <code>MSG_READ_PBAG_REQUEST = 37;</code>
     */
    MSG_READ_PBAG_REQUEST(3, 37),
    /**
     * <code>MSG_GET_CHANGE_LIST_REQUEST = 39;</code>
     */
    MSG_GET_CHANGE_LIST_REQUEST(4, 39),
    /**
     * <code>MSG_READ_HIERARCHY_REQUEST = 40;</code>
     */
    MSG_READ_HIERARCHY_REQUEST(5, 40),
    /**
     * <code>MSG_READ_PBAG_MULTI_REQUEST = 41;</code>
     */
    MSG_READ_PBAG_MULTI_REQUEST(6, 41),
    /**
     * <code>MSG_PUT_PBAG_MULTI_REQUEST = 42;</code>
     */
    MSG_PUT_PBAG_MULTI_REQUEST(7, 42),
    /**
     * <code>MSG_GET_CHANGE_LIST_REQUESTv2 = 43;</code>
     */
    MSG_GET_CHANGE_LIST_REQUESTv2(8, 43),
    /**
     * Ends the constant list. The first constructor argument (0 to 8) must follow the descriptor's
     * value order, because getValueDescriptor and valueOf(descriptor) both look up by that index.
     */
    ;

    /**
     * <code>MSG_CREATE_PBAG_REQUEST = 32;</code>
     */
    public static final int MSG_CREATE_PBAG_REQUEST_VALUE = 32;
    /**
     * <code>MSG_UPDATE_PBAG_REQUEST = 33;</code>
     */
    public static final int MSG_UPDATE_PBAG_REQUEST_VALUE = 33;
    /**
     * <code>MSG_DELETE_PBAG_REQUEST = 34;</code>
     */
    public static final int MSG_DELETE_PBAG_REQUEST_VALUE = 34;
    /**
     * <code>MSG_READ_PBAG_REQUEST = 37;</code>
     */
    public static final int MSG_READ_PBAG_REQUEST_VALUE = 37;
    /**
     * <code>MSG_GET_CHANGE_LIST_REQUEST = 39;</code>
     */
    public static final int MSG_GET_CHANGE_LIST_REQUEST_VALUE = 39;
    /**
     * <code>MSG_READ_HIERARCHY_REQUEST = 40;</code>
     */
    public static final int MSG_READ_HIERARCHY_REQUEST_VALUE = 40;
    /**
     * <code>MSG_READ_PBAG_MULTI_REQUEST = 41;</code>
     */
    public static final int MSG_READ_PBAG_MULTI_REQUEST_VALUE = 41;
    /**
     * <code>MSG_PUT_PBAG_MULTI_REQUEST = 42;</code>
     */
    public static final int MSG_PUT_PBAG_MULTI_REQUEST_VALUE = 42;
    /**
     * <code>MSG_GET_CHANGE_LIST_REQUESTv2 = 43;</code>
     */
    public static final int MSG_GET_CHANGE_LIST_REQUESTv2_VALUE = 43;


    /**
     * Returns the wire number, not the index or ordinal. For example, MSG_READ_HIERARCHY_REQUEST
     * gives 40, while its index is 5.
     */
    public final int getNumber() { return value; }

    /**
     * Maps a wire number back to its constant. Numbers not in the switch, such as 35, 38, 31 or
     * 44, give null, so callers must check the result before use.
     */
    public static DSMessage valueOf(int value) {
      switch (value) {
        case 32: return MSG_CREATE_PBAG_REQUEST;
        case 33: return MSG_UPDATE_PBAG_REQUEST;
        case 34: return MSG_DELETE_PBAG_REQUEST;
        case 37: return MSG_READ_PBAG_REQUEST;
        case 39: return MSG_GET_CHANGE_LIST_REQUEST;
        case 40: return MSG_READ_HIERARCHY_REQUEST;
        case 41: return MSG_READ_PBAG_MULTI_REQUEST;
        case 42: return MSG_PUT_PBAG_MULTI_REQUEST;
        case 43: return MSG_GET_CHANGE_LIST_REQUESTv2;
        default: return null;
      }
    }

    /**
     * Gives the protobuf runtime a number-to-constant lookup. It delegates to valueOf(int), so
     * both paths agree, including the null for unknown numbers.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<DSMessage>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static com.google.protobuf.Internal.EnumLiteMap<DSMessage>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<DSMessage>() {
            public DSMessage findValueByNumber(int number) {
              return DSMessage.valueOf(number);
            }
          };

    /**
     * Looks up this constant's descriptor by index. For example, MSG_GET_CHANGE_LIST_REQUESTv2 has
     * index 8, so it gets the ninth value.
     */
    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      return getDescriptor().getValues().get(index);
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    /**
     * DSMessage is enum type 0 of the file descriptor. This only works once the outer class's
     * static initializer has set fileDescriptor.
     */
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      return com.lanretro.oxygen.datastore.messages.DataStoreConsts.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * Caches values() once, so valueOf(descriptor) does not copy the constant array on every call.
     */
    private static final DSMessage[] VALUES = values();

    /**
     * Rejects a descriptor that belongs to another enum type, then indexes VALUES with the
     * descriptor's index. This relies on the declaration order matching the descriptor's order.
     */
    public static DSMessage valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.getIndex()];
    }

    /**
     * Position of the constant in the descriptor's value list, used only for descriptor lookups.
     */
    private final int index;
    /**
     * Wire number returned by getNumber.
     */
    private final int value;

    private DSMessage(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }

  /**
   * Protobuf enum {@code com.lanretro.oxygen.datastore.constants.DSError}
   */
  public enum DSError
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * <code>ERR_PBAG_ALREADY_EXISTS = 32;</code>
     */
    ERR_PBAG_ALREADY_EXISTS(0, 32),
    /**
     * <code>ERR_PBAG_DOES_NOT_EXIST = 33;</code>
     */
    ERR_PBAG_DOES_NOT_EXIST(1, 33),
    /**
     * <code>ERR_NEWER_PBAG_ON_SERVER = 34;</code>
     */
    ERR_NEWER_PBAG_ON_SERVER(2, 34),
    /**
     * Ends the DSError constants, with indexes 0 to 2 in descriptor order.
     */
    ;

    /**
     * <code>ERR_PBAG_ALREADY_EXISTS = 32;</code>
     */
    public static final int ERR_PBAG_ALREADY_EXISTS_VALUE = 32;
    /**
     * <code>ERR_PBAG_DOES_NOT_EXIST = 33;</code>
     */
    public static final int ERR_PBAG_DOES_NOT_EXIST_VALUE = 33;
    /**
     * <code>ERR_NEWER_PBAG_ON_SERVER = 34;</code>
     */
    public static final int ERR_NEWER_PBAG_ON_SERVER_VALUE = 34;


    /**
     * Returns the wire number. For example, ERR_NEWER_PBAG_ON_SERVER gives 34 and has index 2.
     */
    public final int getNumber() { return value; }

    /**
     * Only 32, 33 and 34 map to a constant. Any other number, such as 35 or 0, gives null.
     */
    public static DSError valueOf(int value) {
      switch (value) {
        case 32: return ERR_PBAG_ALREADY_EXISTS;
        case 33: return ERR_PBAG_DOES_NOT_EXIST;
        case 34: return ERR_NEWER_PBAG_ON_SERVER;
        default: return null;
      }
    }

    /**
     * Number lookup used by the protobuf runtime. It routes through valueOf(int), so unknown
     * numbers also give null here.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<DSError>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static com.google.protobuf.Internal.EnumLiteMap<DSError>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<DSError>() {
            public DSError findValueByNumber(int number) {
              return DSError.valueOf(number);
            }
          };

    /**
     * Uses the index, not the wire number. ERR_PBAG_ALREADY_EXISTS has index 0, so it gets the
     * first value.
     */
    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      return getDescriptor().getValues().get(index);
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    /**
     * DSError is enum type 1 of the file descriptor, just after DSMessage at 0.
     */
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      return com.lanretro.oxygen.datastore.messages.DataStoreConsts.getDescriptor().getEnumTypes().get(1);
    }

    /**
     * Cached constant array for valueOf(descriptor), indexed by descriptor index 0 to 2.
     */
    private static final DSError[] VALUES = values();

    /**
     * Throws IllegalArgumentException for a descriptor of another type, then maps by index. A
     * descriptor index outside 0 to 2 would fall outside VALUES.
     */
    public static DSError valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.getIndex()];
    }

    private final int index;
    private final int value;

    private DSError(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }

  /**
   * Set only by the assigner callback during static initialization. Both enums' getDescriptor
   * methods read it through the outer getDescriptor.
   */
  private static com.google.protobuf.Descriptors.FileDescriptor
      fileDescriptor;
  /**
   * Returns the descriptor built in the static block below, which must have run before either enum
   * can resolve its descriptor.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return fileDescriptor;
  }
  static {
    // Serialized descriptor, split into concatenated string pieces. Its enum order, value order
    // and numbers must match the Java constants and their indexes.
    java.lang.String[] descriptorData = {
      "\n\025DataStoreConsts.proto\022\'com.lanretro.oxy" +
      "gen.datastore.constants\032\020BaseConsts.proto" +
      "*\242\002\n\tDSMessage\022\033\n\027MSG_CREATE_PBAG_REQUEST" +
      "\020 \022\033\n\027MSG_UPDATE_PBAG_REQUEST\020!\022\033\n\027MSG_DE" +
      "LETE_PBAG_REQUEST\020\"\022\031\n\025MSG_READ_PBAG_REQ" +
      "UEST\020%\022\037\n\033MSG_GET_CHANGE_LIST_REQUEST\020\'\022\036" +
      "\n\032MSG_READ_HIERARCHY_REQUEST\020(\022\037\n\033MSG_REA" +
      "D_PBAG_MULTI_REQUEST\020)\022\036\n\032MSG_PUT_PBAG_M" +
      "ULTI_REQUEST\020*\022!\n\035MSG_GET_CHANGE_LIST_REQ" +
      "UESTv2\020+*a\n\007DSError\022\033\n\027ERR_PBAG_ALREADY_" +
      "EXISTS\020 \022\033\n\027ERR_PBAG_DOES_NOT_EXIST\020!\022\034\n\030" +
      "ERR_NEWER_PBAG_ON_SERVER\020\"B*\n&com.symante" +
      "c.oxygen.datastore.messagesH\001"
    };
    // Callback that receives the built descriptor and stores it in fileDescriptor. Returning null
    // means no extension registry is supplied.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public com.google.protobuf.ExtensionRegistry assignDescriptors(
              com.google.protobuf.Descriptors.FileDescriptor root) {
            fileDescriptor = root;
            return null;
          }
        };
    // Builds the file descriptor from the data, resolving references against BaseConsts'
    // descriptor, and then calls the assigner.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.lanretro.oxygen.messages.BaseConsts.getDescriptor(),
        }, assigner);
    com.lanretro.oxygen.messages.BaseConsts.getDescriptor();
  }
}
