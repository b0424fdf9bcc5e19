/*
 * Maps the wire numbers of five protobuf enums (applications, message kinds, messages, errors and
 * channels) to Java constants, and ties each enum to a descriptor built once from serialized data
 * in the static block at the end. Each enum works the same way: getNumber gives the wire number,
 * valueOf(int) turns a number back into a constant or null, and valueOf(descriptor) turns a
 * reflection descriptor back into a constant. Every nested getDescriptor reaches the shared file
 * descriptor through BaseConsts.getDescriptor, so the first call triggers the static block, which
 * must finish before any descriptor lookup can work.
 */
package com.lanretro.oxygen.messages;

public final class BaseConsts {
	private BaseConsts() {}

	/**
	 * The body is empty, so the registry passed in comes back unchanged; callers may still invoke
	 * it without harm.
	 */
	public static void registerAllExtensions(
			com.google.protobuf.ExtensionRegistry registry) {
	}

	/**
	 * Numbers here start at 1, so no SPOCChannel constant has number 0, and valueOf(0) returns
	 * null.
	 */
	public enum SPOCChannel
			implements com.google.protobuf.ProtocolMessageEnum {
		SC_State(0, 1),
		SC_DATASTORE_UPDATE(1, 2),
		SC_REGISTRATION_UPDATE(2, 3),
		SC_DATA_REQUEST(3, 4),
		SC_REMOTE_MANAGEMENT_REQUEST(4, 5),
		;

		public static final int SC_State_VALUE = 1;
		public static final int SC_DATASTORE_UPDATE_VALUE = 2;
		public static final int SC_REGISTRATION_UPDATE_VALUE = 3;
		public static final int SC_DATA_REQUEST_VALUE = 4;
		public static final int SC_REMOTE_MANAGEMENT_REQUEST_VALUE = 5;


		/**
		 * Returns the wire number, not the ordinal; for SC_State that is 1 while its ordinal is 0.
		 */
		public final int getNumber() { return value; }

		/**
		 * Any number outside 1 to 5 gives null rather than an exception, so callers decoding input
		 * must check for null.
		 */
		public static SPOCChannel valueOf(int value) {
			switch (value) {
				case 1: return SC_State;
				case 2: return SC_DATASTORE_UPDATE;
				case 3: return SC_REGISTRATION_UPDATE;
				case 4: return SC_DATA_REQUEST;
				case 5: return SC_REMOTE_MANAGEMENT_REQUEST;
				default: return null;
			}
		}

		/**
		 * Exposes the same lookup as valueOf(int) through the library's map interface, so unknown
		 * numbers give null here too.
		 */
		public static com.google.protobuf.Internal.EnumLiteMap<SPOCChannel>
		internalGetValueMap() {
			return internalValueMap;
		}
		private static com.google.protobuf.Internal.EnumLiteMap<SPOCChannel>
				internalValueMap =
				new com.google.protobuf.Internal.EnumLiteMap<SPOCChannel>() {
					public SPOCChannel findValueByNumber(int number) {
						return SPOCChannel.valueOf(number);
					}
				};

		public final com.google.protobuf.Descriptors.EnumValueDescriptor
		getValueDescriptor() {
			// Looks up by index, which is the position in the descriptor's value list, not by wire
			// number.
			return getDescriptor().getValues().get(index);
		}
		public final com.google.protobuf.Descriptors.EnumDescriptor
		getDescriptorForType() {
			return getDescriptor();
		}
		public static final com.google.protobuf.Descriptors.EnumDescriptor
		getDescriptor() {
			// Picks the enum by its position in the file descriptor; 2 must stay in step with the
			// order of enums in the serialized data below.
			return BaseConsts.getDescriptor().getEnumTypes().get(2);
		}

		/**
		 * Cached once because values() returns a fresh array on each call; valueOf(descriptor)
		 * indexes into it.
		 */
		private static final SPOCChannel[] VALUES = values();

		public static SPOCChannel valueOf(
				com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
			// Compared by identity: a descriptor from a different enum, even with the same value
			// names, is rejected.
			if (desc.getType() != getDescriptor()) {
				throw new java.lang.IllegalArgumentException(
						"EnumValueDescriptor is not for this type.");
			}
			// Correct only while each constant's index equals its ordinal, which holds for every
			// constant above (0 to 4 in order).
			return VALUES[desc.getIndex()];
		}

		private final int index;
		private final int value;

		/**
		 * The first argument is the descriptor position and the second the wire number; the two
		 * differ for every constant of this enum.
		 */
		private SPOCChannel(int index, int value) {
			this.index = index;
			this.value = value;
		}
	}

	/**
	 * Wire numbers have gaps, so index and number part ways from APP_IDD on: APP_IDD has index 5
	 * but number 11, and APP_MAX_VALUE has index 8 but number 64.
	 */
	public enum O2Applications
			implements com.google.protobuf.ProtocolMessageEnum {
		APP_NULL_OR_UNKNOWN(0, 0),
		APP_NORTON_ONLINE(1, 1),
		APP_DATA_STORE(2, 2),
		APP_ACCOUNT_MANAGEMENT(3, 3),
		APP_LICENSE_MANAGEMENT(4, 4),
		APP_IDD(5, 11),
		APP_MEMBERSHIP(6, 12),
		APP_WATCHDOG(7, 16),
		APP_MAX_VALUE(8, 64),
		;

		public static final int APP_NULL_OR_UNKNOWN_VALUE = 0;
		public static final int APP_NORTON_ONLINE_VALUE = 1;
		public static final int APP_DATA_STORE_VALUE = 2;
		public static final int APP_ACCOUNT_MANAGEMENT_VALUE = 3;
		public static final int APP_LICENSE_MANAGEMENT_VALUE = 4;
		public static final int APP_IDD_VALUE = 11;
		public static final int APP_MEMBERSHIP_VALUE = 12;
		public static final int APP_WATCHDOG_VALUE = 16;
		public static final int APP_MAX_VALUE_VALUE = 64;


		public final int getNumber() { return value; }

		/**
		 * Numbers in the gaps, such as 5 to 10 or 13, fall to the default and give null.
		 */
		public static O2Applications valueOf(int value) {
			switch (value) {
				case 0: return APP_NULL_OR_UNKNOWN;
				case 1: return APP_NORTON_ONLINE;
				case 2: return APP_DATA_STORE;
				case 3: return APP_ACCOUNT_MANAGEMENT;
				case 4: return APP_LICENSE_MANAGEMENT;
				case 11: return APP_IDD;
				case 12: return APP_MEMBERSHIP;
				case 16: return APP_WATCHDOG;
				case 64: return APP_MAX_VALUE;
				default: return null;
			}
		}

		public static com.google.protobuf.Internal.EnumLiteMap<O2Applications>
		internalGetValueMap() {
			return internalValueMap;
		}
		private static com.google.protobuf.Internal.EnumLiteMap<O2Applications>
				internalValueMap =
				new com.google.protobuf.Internal.EnumLiteMap<O2Applications>() {
					public O2Applications findValueByNumber(int number) {
						return O2Applications.valueOf(number);
					}
				};

		public final com.google.protobuf.Descriptors.EnumValueDescriptor
		getValueDescriptor() {
			// For APP_WATCHDOG this reads entry 7 of the value list, although its wire number is
			// 16.
			return getDescriptor().getValues().get(index);
		}
		public final com.google.protobuf.Descriptors.EnumDescriptor
		getDescriptorForType() {
			return getDescriptor();
		}
		public static final com.google.protobuf.Descriptors.EnumDescriptor
		getDescriptor() {
			// Position 0 among the file's enum types.
			return BaseConsts.getDescriptor().getEnumTypes().get(0);
		}

		private static final O2Applications[] VALUES = values();

		public static O2Applications valueOf(
				com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
			if (desc.getType() != getDescriptor()) {
				throw new java.lang.IllegalArgumentException(
						"EnumValueDescriptor is not for this type.");
			}
			return VALUES[desc.getIndex()];
		}

		private final int index;
		private final int value;

		private O2Applications(int index, int value) {
			this.index = index;
			this.value = value;
		}
	}

	/**
	 * The only enum here whose index and wire number match for every constant (0 to 3).
	 */
	public enum O2MessageTypes
			implements com.google.protobuf.ProtocolMessageEnum {
		MT_REQUEST(0, 0),
		MT_REPLY(1, 1),
		MT_CLOSE(2, 2),
		MT_ERROR(3, 3),
		;

		public static final int MT_REQUEST_VALUE = 0;
		public static final int MT_REPLY_VALUE = 1;
		public static final int MT_CLOSE_VALUE = 2;
		public static final int MT_ERROR_VALUE = 3;


		public final int getNumber() { return value; }

		public static O2MessageTypes valueOf(int value) {
			switch (value) {
				case 0: return MT_REQUEST;
				case 1: return MT_REPLY;
				case 2: return MT_CLOSE;
				case 3: return MT_ERROR;
				default: return null;
			}
		}

		public static com.google.protobuf.Internal.EnumLiteMap<O2MessageTypes>
		internalGetValueMap() {
			return internalValueMap;
		}
		private static com.google.protobuf.Internal.EnumLiteMap<O2MessageTypes>
				internalValueMap =
				new com.google.protobuf.Internal.EnumLiteMap<O2MessageTypes>() {
					public O2MessageTypes findValueByNumber(int number) {
						return O2MessageTypes.valueOf(number);
					}
				};

		public final com.google.protobuf.Descriptors.EnumValueDescriptor
		getValueDescriptor() {
			return getDescriptor().getValues().get(index);
		}
		public final com.google.protobuf.Descriptors.EnumDescriptor
		getDescriptorForType() {
			return getDescriptor();
		}
		public static final com.google.protobuf.Descriptors.EnumDescriptor
		getDescriptor() {
			// Position 1 among the file's enum types.
			return BaseConsts.getDescriptor().getEnumTypes().get(1);
		}

		private static final O2MessageTypes[] VALUES = values();

		public static O2MessageTypes valueOf(
				com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
			if (desc.getType() != getDescriptor()) {
				throw new java.lang.IllegalArgumentException(
						"EnumValueDescriptor is not for this type.");
			}
			return VALUES[desc.getIndex()];
		}

		private final int index;
		private final int value;

		private O2MessageTypes(int index, int value) {
			this.index = index;
			this.value = value;
		}
	}

	/**
	 * Wire numbers jump from 3 to 8 and then to 31, so index and number differ from
	 * MSG_WRITE_LOG_REQUEST (index 4, number 8) onward.
	 */
	public enum O2Message
			implements com.google.protobuf.ProtocolMessageEnum {
		MSG_NONE(0, 0),
		MSG_AUTHENTICATION_HEADER(1, 1),
		MSG_TOKEN_REFRESH_HEADER(2, 2),
		MSG_ACCEPTS_NEW_TOKEN(3, 3),
		MSG_WRITE_LOG_REQUEST(4, 8),
		MSG_READ_LOG_REQUEST(5, 9),
		MSG_SEND_ALERT_REQUEST(6, 10),
		MSG_LAST_RESERVED_MESSAGE_ID(7, 31),
		;

		public static final int MSG_NONE_VALUE = 0;
		public static final int MSG_AUTHENTICATION_HEADER_VALUE = 1;
		public static final int MSG_TOKEN_REFRESH_HEADER_VALUE = 2;
		public static final int MSG_ACCEPTS_NEW_TOKEN_VALUE = 3;
		public static final int MSG_WRITE_LOG_REQUEST_VALUE = 8;
		public static final int MSG_READ_LOG_REQUEST_VALUE = 9;
		public static final int MSG_SEND_ALERT_REQUEST_VALUE = 10;
		public static final int MSG_LAST_RESERVED_MESSAGE_ID_VALUE = 31;


		public final int getNumber() { return value; }

		/**
		 * Numbers 4 to 7, 11 to 30, and anything above 31 give null.
		 */
		public static O2Message valueOf(int value) {
			switch (value) {
				case 0: return MSG_NONE;
				case 1: return MSG_AUTHENTICATION_HEADER;
				case 2: return MSG_TOKEN_REFRESH_HEADER;
				case 3: return MSG_ACCEPTS_NEW_TOKEN;
				case 8: return MSG_WRITE_LOG_REQUEST;
				case 9: return MSG_READ_LOG_REQUEST;
				case 10: return MSG_SEND_ALERT_REQUEST;
				case 31: return MSG_LAST_RESERVED_MESSAGE_ID;
				default: return null;
			}
		}

		public static com.google.protobuf.Internal.EnumLiteMap<O2Message>
		internalGetValueMap() {
			return internalValueMap;
		}
		private static com.google.protobuf.Internal.EnumLiteMap<O2Message>
				internalValueMap =
				new com.google.protobuf.Internal.EnumLiteMap<O2Message>() {
					public O2Message findValueByNumber(int number) {
						return O2Message.valueOf(number);
					}
				};

		public final com.google.protobuf.Descriptors.EnumValueDescriptor
		getValueDescriptor() {
			return getDescriptor().getValues().get(index);
		}
		public final com.google.protobuf.Descriptors.EnumDescriptor
		getDescriptorForType() {
			return getDescriptor();
		}
		public static final com.google.protobuf.Descriptors.EnumDescriptor
		getDescriptor() {
			// Position 3 among the file's enum types.
			return BaseConsts.getDescriptor().getEnumTypes().get(3);
		}

		private static final O2Message[] VALUES = values();

		public static O2Message valueOf(
				com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
			if (desc.getType() != getDescriptor()) {
				throw new java.lang.IllegalArgumentException(
						"EnumValueDescriptor is not for this type.");
			}
			return VALUES[desc.getIndex()];
		}

		private final int index;
		private final int value;

		private O2Message(int index, int value) {
			this.index = index;
			this.value = value;
		}
	}

	/**
	 * Index equals the wire number for 0 to 10; only ERR_LAST_RESERVED_ERROR_ID breaks the
	 * pattern, with index 11 and number 31.
	 */
	public enum O2Error
			implements com.google.protobuf.ProtocolMessageEnum {
		ERR_NO_ERROR(0, 0),
		ERR_INVALID_MESSAGE(1, 1),
		ERR_ACCESS_DENIED(2, 2),
		ERR_TIMEOUT(3, 3),
		ERR_INTERNAL_ERROR(4, 4),
		ERR_NO_REPLY(5, 5),
		ERR_SESSION_EXPIRED(6, 6),
		ERR_NODE_NOT_FOUND(7, 7),
		ERR_NOT_IMPLEMENTED(8, 8),
		ERR_INVALID_SENDER_UID(9, 9),
		ERR_INVALID_TOKEN(10, 10),
		ERR_LAST_RESERVED_ERROR_ID(11, 31),
		;

		public static final int ERR_NO_ERROR_VALUE = 0;
		public static final int ERR_INVALID_MESSAGE_VALUE = 1;
		public static final int ERR_ACCESS_DENIED_VALUE = 2;
		public static final int ERR_TIMEOUT_VALUE = 3;
		public static final int ERR_INTERNAL_ERROR_VALUE = 4;
		public static final int ERR_NO_REPLY_VALUE = 5;
		public static final int ERR_SESSION_EXPIRED_VALUE = 6;
		public static final int ERR_NODE_NOT_FOUND_VALUE = 7;
		public static final int ERR_NOT_IMPLEMENTED_VALUE = 8;
		public static final int ERR_INVALID_SENDER_UID_VALUE = 9;
		public static final int ERR_INVALID_TOKEN_VALUE = 10;
		public static final int ERR_LAST_RESERVED_ERROR_ID_VALUE = 31;


		public final int getNumber() { return value; }

		/**
		 * Numbers 11 to 30, negatives and anything above 31 give null.
		 */
		public static O2Error valueOf(int value) {
			switch (value) {
				case 0: return ERR_NO_ERROR;
				case 1: return ERR_INVALID_MESSAGE;
				case 2: return ERR_ACCESS_DENIED;
				case 3: return ERR_TIMEOUT;
				case 4: return ERR_INTERNAL_ERROR;
				case 5: return ERR_NO_REPLY;
				case 6: return ERR_SESSION_EXPIRED;
				case 7: return ERR_NODE_NOT_FOUND;
				case 8: return ERR_NOT_IMPLEMENTED;
				case 9: return ERR_INVALID_SENDER_UID;
				case 10: return ERR_INVALID_TOKEN;
				case 31: return ERR_LAST_RESERVED_ERROR_ID;
				default: return null;
			}
		}

		public static com.google.protobuf.Internal.EnumLiteMap<O2Error>
		internalGetValueMap() {
			return internalValueMap;
		}
		private static com.google.protobuf.Internal.EnumLiteMap<O2Error>
				internalValueMap =
				new com.google.protobuf.Internal.EnumLiteMap<O2Error>() {
					public O2Error findValueByNumber(int number) {
						return O2Error.valueOf(number);
					}
				};

		public final com.google.protobuf.Descriptors.EnumValueDescriptor
		getValueDescriptor() {
			return getDescriptor().getValues().get(index);
		}
		public final com.google.protobuf.Descriptors.EnumDescriptor
		getDescriptorForType() {
			return getDescriptor();
		}
		public static final com.google.protobuf.Descriptors.EnumDescriptor
		getDescriptor() {
			// Position 4, the last of the five enum types in the file.
			return BaseConsts.getDescriptor().getEnumTypes().get(4);
		}

		private static final O2Error[] VALUES = values();

		public static O2Error valueOf(
				com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
			if (desc.getType() != getDescriptor()) {
				throw new java.lang.IllegalArgumentException(
						"EnumValueDescriptor is not for this type.");
			}
			// ERR_LAST_RESERVED_ERROR_ID comes back for descriptor index 11, never for 31, since
			// the array is indexed by position.
			return VALUES[desc.getIndex()];
		}

		private final int index;
		private final int value;

		private O2Error(int index, int value) {
			this.index = index;
			this.value = value;
		}
	}


	/**
	 * Returns the descriptor set by the static block; the nested enums' getDescriptor methods all
	 * start here.
	 */
	public static com.google.protobuf.Descriptors.FileDescriptor
	getDescriptor() {
		return descriptor;
	}
	/**
	 * Written only once, by the assigner callback during static initialization; not final because
	 * it is set from inside that callback.
	 */
	private static com.google.protobuf.Descriptors.FileDescriptor
			descriptor;
	static {
		// Serialized descriptor bytes split into string pieces joined with +; the enum order and
		// value order inside must agree with the positions and indexes used above, or descriptor
		// lookups return the wrong enum or value.
		java.lang.String[] descriptorData = {
				"\n\020BaseConsts.proto\022\035com.symantec.oxygen." +
				"constants*\322\001\n\016O2Applications\022\027\n\023APP_NUL" +
				"L_OR_UNKNOWN\020\000\022\025\n\021APP_NORTON_ONLINE\020\001\022\022" +
				"\n\016APP_DATA_STORE\020\002\022\032\n\026APP_ACCOUNT_MANAGE" +
				"MENT\020\003\022\032\n\026APP_LICENSE_MANAGEMENT\020\004\022\013\n\007A" +
				"PP_IDD\020\013\022\022\n\016APP_MEMBERSHIP\020\014\022\020\n\014APP_WATC" +
				"HDOG\020\020\022\021\n\rAPP_MAX_VALUE\020@*J\n\016O2MessageT" +
				"ypes\022\016\n\nMT_REQUEST\020\000\022\014\n\bMT_REPLY\020\001\022\014\n\bM" +
				"T_CLOSE\020\002\022\014\n\bMT_ERROR\020\003*\207\001\n\013SPOCChannel" +
				"\022\014\n\bSC_State\020\001\022\027\n\023SC_DATASTORE_UPDATE\020\002\022" +
				"\032\n\026SC_REGISTRATION_UPDATE\020\003\022\023\n\017SC_DATA_R" +
				"EQUEST\020\004\022 \n\034SC_REMOTE_MANAGEMENT_REQUEST" +
				"\020\005*\344\001\n\tO2Message\022\014\n\010MSG_NONE\020\000\022\035\n\031M" +
				"SG_AUTHENTICATION_HEADER\020\001\022\034\n\030MSG_TOKEN" +
				"_REFRESH_HEADER\020\002\022\031\n\025MSG_ACCEPTS_NEW_TOK" +
				"EN\020\003\022\031\n\025MSG_WRITE_LOG_REQUEST\020\010\022\030\n\024MSG_R" +
				"EAD_LOG_REQUEST\020\t\022\032\n\026MSG_SEND_ALERT_REQU" +
				"EST\020\n\022 \n\034MSG_LAST_RESERVED_MESSAGE_ID\020\037*" +
				"\243\002\n\007O2Error\022\020\n\014ERR_NO_ERROR\020\000\022\027\n\023ERR_IN" +
				"VALID_MESSAGE\020\001\022\025\n\021ERR_ACCESS_DENIED\020\002\022\017" +
				"\n\013ERR_TIMEOUT\020\003\022\026\n\022ERR_INTERNAL_ERROR\020\004\022" +
				"\020\n\014ERR_NO_REPLY\020\005\022\027\n\023ERR_SESSION_EXPIRED" +
				"\020\006\022\026\n\022ERR_NODE_NOT_FOUND\020\007\022\027\n\023ERR_NOT_IM" +
				"PLEMENTED\020\010\022\032\n\026ERR_INVALID_SENDER_UID\020\t\022" +
				"\025\n\021ERR_INVALID_TOKEN\020\n\022\036\n\032ERR_LAST_RESER" +
				"VED_ERROR_ID\020\037B \n\034com.symantec.oxygen.mes" +
				"sagesH\001"
		};
		// Callback through which the library hands back the built descriptor.
		com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
				new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
					public com.google.protobuf.ExtensionRegistry assignDescriptors(
							com.google.protobuf.Descriptors.FileDescriptor root) {
						// Publishes the root so that getDescriptor and every enum lookup can reach
						// it.
						descriptor = root;
						// Returning null tells the library there is no extension registry to
						// apply.
						return null;
					}
				};
		// Parses the data with an empty dependency array, since this file imports no other
		// descriptors; if parsing fails, class initialization fails and no enum descriptor method
		// can be used.
		com.google.protobuf.Descriptors.FileDescriptor
				.internalBuildGeneratedFileFrom(descriptorData,
						new com.google.protobuf.Descriptors.FileDescriptor[] {
						}, assigner);
	}
}
