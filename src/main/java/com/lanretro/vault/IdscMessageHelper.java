/*
 * Converts vault objects to and from the protobuf node messages of a path-keyed data store, using
 * reflection over annotated getters and setters. A static registry is built once at class load.
 * For each registered class it maps column names to property names and caches the class's public
 * methods, key getters and child-node getters; every encode and decode step reads those caches.
 * Outgoing, toNode and toLegacyNode build a path from the class's Table annotation plus the
 * object's key, and pack each non-null getter result as a typed value; the header builders
 * assemble the two root bags "/11" and "/11/IDSC" from Vault fields. Incoming, updateVaultFromList
 * dispatches each node by path to parse an object, refresh a reference list or update root fields,
 * then links collected tag items to their Tags and finally removes objects whose nodes are flagged
 * deleted. Tag parsing keeps static scratch state, which that entry point clears at the start of
 * every call.
 */
package com.lanretro.vault;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.lanretro.idsc.IdscPreference;
import com.lanretro.idsc.IdscProperties;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.oxygen.datastore.messages.DataStore;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2.ChildNodeMeta;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2.Node;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2.NodeList;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2.Value;
import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2.Value.DataTypeID;
import com.lanretro.ping.PingImplement;
import com.lanretro.util.ArrayUtils;
import com.lanretro.util.IdscUtils;
import com.lanretro.vault.data.Address;
import com.lanretro.vault.data.AddressTagItem;
import com.lanretro.vault.data.AssociatedUrl;
import com.lanretro.vault.data.Authenticator;
import com.lanretro.vault.data.BankAccount;
import com.lanretro.vault.data.BankAccountTagItem;
import com.lanretro.vault.data.CreditCard;
import com.lanretro.vault.data.CreditCardTagItem;
import com.lanretro.vault.data.DeletedUnknownBreach;
import com.lanretro.vault.data.Favorite;
import com.lanretro.vault.data.File;
import com.lanretro.vault.data.Folder;
import com.lanretro.vault.data.Identity;
import com.lanretro.vault.data.IdentityTagItem;
import com.lanretro.vault.data.IdscObject;
import com.lanretro.vault.data.Login;
import com.lanretro.vault.data.LoginHistory;
import com.lanretro.vault.data.LoginIgnoredBreaches;
import com.lanretro.vault.data.LoginTagItem;
import com.lanretro.vault.data.Note;
import com.lanretro.vault.data.NoteTagItem;
import com.lanretro.vault.data.OnlinePaymentTagItem;
import com.lanretro.vault.data.PasswordBreaches;
import com.lanretro.vault.data.Profile;
import com.lanretro.vault.data.TagItem;
import com.lanretro.vault.data.Tags;
import com.lanretro.vault.data.Vault;
import com.lanretro.vault.data.annotations.ChildNode;
import com.lanretro.vault.data.annotations.Column;
import com.lanretro.vault.data.annotations.ColumnKey;
import com.lanretro.vault.data.annotations.DisableColumn;
import com.lanretro.vault.data.annotations.Entity;
import com.lanretro.vault.data.annotations.Table;
import com.lanretro.vault.data.type.VaultObjectStatus;
import com.lanretro.vault.exception.VaultException;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper to create/parse IDSC messages
 */
class IdscMessageHelper {

    // Reflection results cached per class.
    private static Map<Class<?>, HashMap<String, String>> columnNames = new HashMap<Class<?>, HashMap<String, String>>();
    /**
     * Per class, public method name to Method, covering every public method including inherited
     * ones; lookups by "get"/"set" plus a property name all go through this map.
     */
    private static Map<Class<?>, HashMap<String, Method>> methodsByName = new HashMap<Class<?>, HashMap<String, Method>>();
    /**
     * Per class, full getter name (for example "getX") to Method for getters carrying ColumnKey;
     * toValues checks this map before the general one, so key getters are always encoded by the
     * key rule.
     */
    private static Map<Class<?>, HashMap<String, Method>> keyMethodsByName = new HashMap<Class<?>, HashMap<String, Method>>();

    /**
     * Per class, getters annotated ChildNode; toNodeList calls them to emit extra nodes right
     * after their parent's node.
     */
    private static Map<Class<?>, List<Method>> childNodeMethods = new HashMap<Class<?>, List<Method>>();

    /**
     * Scratch map filled while parsing one incoming list: Tags objects by key, keeping only those
     * with a non-null tag name; a later node with the same key replaces the earlier one.
     */
    private static Map<String, Tags> tagsByKey = new HashMap<String, Tags>();
    /**
     * Scratch list of tag items parsed from six-segment tag paths, held until every node of the
     * list has been seen so they can be attached in applyTagItems.
     */
    private static List<TagItem> tagItems = new ArrayList<TagItem>();

    static {
        // Only classes registered here get cache entries. toValues, toProperties and
        // parseToVaultType2 read the caches without a null check, so any object they handle must
        // be of one of these classes (and carry both Entity and Table).
        registerClass(Address.class);
        registerClass(Identity.class);
        registerClass(CreditCard.class);
        registerClass(Favorite.class);
        registerClass(Folder.class);
        registerClass(Login.class);
        registerClass(Note.class);
        registerClass(Vault.class);
        registerClass(Profile.class);
        registerClass(BankAccount.class);
        registerClass(AssociatedUrl.class);
        registerClass(LoginHistory.class);
        registerClass(Authenticator.class);
        registerClass(File.class);
        registerClass(DeletedUnknownBreach.class);
        registerClass(PasswordBreaches.class);
        registerClass(LoginIgnoredBreaches.class);
        registerClass(Tags.class);
        registerClass(LoginTagItem.class);
        registerClass(AddressTagItem.class);
        registerClass(CreditCardTagItem.class);
        registerClass(IdentityTagItem.class);
        registerClass(NoteTagItem.class);
        registerClass(BankAccountTagItem.class);
        registerClass(OnlinePaymentTagItem.class);
    }

    /**
     * Builds the four reflection caches for one class; columnNames maps each IDSC column name to a
     * Java property name, which is the getter name without its "get" prefix.
     */
    private static void registerClass(Class<?> cls) {
        // Classes lacking either Entity or Table are silently skipped and get no cache entries at
        // all.
        if (cls.isAnnotationPresent(Entity.class) && cls.isAnnotationPresent(Table.class)) {


            // Column names listed in DisableColumn are excluded before anything else is recorded
            // for them, so they are neither written nor read.
            List<String> disabledColumns = (cls.isAnnotationPresent(DisableColumn.class)) ?
                    Arrays.asList(cls.getAnnotation(DisableColumn.class).columns()) :
                    new ArrayList<String>();
            HashMap<String, String> _columnNames = new HashMap<String, String>();
            HashMap<String, Method> _methodsByName = new HashMap<String, Method>();
            HashMap<String, Method> _keyColumnMethodsByName = new HashMap<String, Method>();
            List<Method> _childNodeMethods = new ArrayList<Method>();

            // getMethods returns public methods only, inherited ones included, so annotations on
            // non-public methods are never seen.
            for (Method m : cls.getMethods()) {
                if (m.isAnnotationPresent(Column.class)) {
                    String column = m.getAnnotation(Column.class).name();
                    // Disabled columns are skipped entirely
                    if (disabledColumns.contains(column)) {
                        continue;
                    }
                    // Only getters define a column: for example @Column(name="x") on getTitle
                    // yields "x" -> "Title". The same annotation on a method not starting with
                    // "get" is ignored here, though the method is still cached by name below.
                    if (m.getName().startsWith("get")) {
                        _columnNames.put(column, m.getName().substring(3));
                    }
                }

                // A key getter maps its property name to itself (getTags -> "Tags" -> "Tags");
                // substring(3) assumes the method name begins with a three-letter prefix such as
                // "get".
                if (m.isAnnotationPresent(ColumnKey.class)) {
                    _columnNames.put(m.getName().substring(3), m.getName().substring(3));
                    _keyColumnMethodsByName.put(m.getName(), m);
                }

                if (m.isAnnotationPresent(ChildNode.class)) {
                    _childNodeMethods.add(m);
                }

                // Keyed by simple name, so when two public methods share a name only one of them
                // stays in the map.
                _methodsByName.put(m.getName(), m);
            }

            // The caches are published only after the whole class has been scanned.
            columnNames.put(cls, _columnNames);
            methodsByName.put(cls, _methodsByName);
            keyMethodsByName.put(cls, _keyColumnMethodsByName);
            childNodeMethods.put(cls, _childNodeMethods);
        }
    }

    /**
     * Creates IDSC node path for Table and Key.
     *
     * @param idscObject IdscObject
     * @param <T>        IdscObject class type.
     * @return IDSC node path
     */
    private static <T extends IdscObject> String constructPath2(T idscObject) {
        // Path is the Table name, a slash, the key, then the Table suffix. For a table named
        // "/11/IDSC/1", key "abc" and an empty suffix this gives "/11/IDSC/1/abc", which
        // getKeyFromPath2 can split back into the key.
        StringBuilder path = new StringBuilder();
        Table tableAnn = idscObject.getClass().getAnnotation(Table.class);
        if (tableAnn != null) {
            // TABLE
            path.append(tableAnn.name());
            path.append('/');
            // Key, or empty for the DELETE_ALL node
            if ("DELETE_ALL".equals(idscObject.getKey())) {
                path.append("");
            } else {
                // A null, empty or whitespace-only key becomes "-" so a path is still produced;
                // the problem is only logged, not thrown.
                if (idscObject.getKey() == null || idscObject.getKey().trim().length() == 0) {
                    path.append('-');
                    SentryLogcatAdapter.e(IdscMessageHelper.class.getSimpleName(), String.format("constructPath(%s) failed: Key should not be empty.", idscObject.getClass().getName()));
                } else {
                    path.append(idscObject.getKey());
                }
            }
            // Appended after the key, so a non-empty suffix adds segments below the object's own
            // node.
            path.append(tableAnn.suffixPath());
        } else {
            // Without a Table annotation the returned path is empty.
            SentryLogcatAdapter.e(IdscMessageHelper.class.getSimpleName(), String.format("constructPath(%s) failed: annotation Table not found.", idscObject.getClass().getName()));
        }
        return path.toString();
    }

    /**
     * Parse IDSC node path to find primary key.
     *
     * @param path Node path
     * @return null if not found.
     */
    private static String getKeyFromPath2(String path) {
        // split drops trailing empty strings and keeps the leading one: "/11/IDSC/1/abc" gives
        // ["", "11", "IDSC", "1", "abc"], five tokens, so the key is token 4. Any other depth,
        // such as a bag path "/11/IDSC/1" (four tokens) or a tag item path (six), returns null.
        String[] tokens = path.split("/");
        if (tokens.length == 5) {
            return tokens[4];
        } else {
            return null;
        }
    }

    /**
     * Parse IDSC tag item node path to find its GUID.
     *
     * @param path Node path
     * @return null if invalid path.
     */
    private static String getGuidFromPath(String path) {
        // A tag item path has one more segment than an object path: "/11/IDSC/15/g/1" splits into
        // ["", "11", "IDSC", "15", "g", "1"], so token 4 ("g") is the GUID and the last token
        // picks the item type.
        String[] tokens = path.split("/");
        if (tokens.length == 6) {
            return tokens[4];
        } else {
            return null;
        }
    }

    /**
     * Insert 4 bytes CRC at byte[] end.
     * @param value byte[]
     * @return byte[] value plus four bytes CRC signature.
     */
    public static byte[] appendCRCSignature(byte[] value) {
        // copyOf pads with four zero bytes, so a 16-byte input becomes 20 bytes with the original
        // data at 0..15. A null input throws here.
        byte[] result = ArrayUtils.copyOf(value, value.length + 4);
        // insert CRC value to [len-4 ~ len]
        long crc = IdscObject.calculateChecksum(0L, value, 0, value.length);
        // Only the low 32 bits of the long checksum are kept; they overwrite the padding at
        // indexes length-4 to length-1. Readers remove them again with
        // Vault.extractValueFromCRCSignature.
        System.arraycopy(IdscObject.intToValue((int) crc), 0, result, result.length - 4, 4);
        return result;
    }

    /**
     * Create list of NodeList
     *
     * @param list List of IdscObject
     * @param <T>  which inherit from IdscObject
     * @return {@link NodeList}
     */
    public static <T extends IdscObject> NodeList toNodeList(List<T> list) {
        // Output order is each object's own node followed directly by the nodes of its children,
        // object by object in list order.
        Log.v(IdscMessageHelper.class.getSimpleName(), String.format("createNodeList(List(%d))", list.size()));
        NodeList.Builder builder = NodeList.newBuilder();
        for (T vo : list) {
            builder.addNodes(toNode(vo));

            // Children of an object marked DELETE are not emitted, and neither are those of a
            // class with no cache entry; only the parent's node, with its deleted flag, is sent.
            if (vo.getStatus() != VaultObjectStatus.DELETE && childNodeMethods.containsKey(vo.getClass())) {
                for (Method method : childNodeMethods.get(vo.getClass())) {
                    try {
                        // The getter takes no arguments. A null result adds nothing, a Collection
                        // adds one node per element, a single IdscObject adds one node, and any
                        // other return type is ignored.
                        Object r = method.invoke(vo);
                        if (r == null) {
                            continue;
                        }

                        // The unchecked cast assumes every element is an IdscObject; a different
                        // element type fails when the loop reaches it, not at the cast.
                        if (r instanceof Collection) {
                            Collection<IdscObject> childObjects = (Collection<IdscObject>) r;
                            for (IdscObject childIdscObjectVO : childObjects) {
                                builder.addNodes(toNode(childIdscObjectVO));
                            }
                        } else if (r instanceof IdscObject) {
                            IdscObject childIdscObjectVO = (IdscObject) r;
                            builder.addNodes(toNode(childIdscObjectVO));
                        }

                    } catch (IllegalAccessException e) {
                        // A failing child getter only prints its stack trace; the remaining child
                        // getters and objects are still processed.
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return builder.build();
    }

    /**
     * Create DataStore.NodeList of IdscObjects
     *
     * @param list List of IdscObject
     * @param <T>  which inherit from IdscObject
     * @return {@link DataStore.NodeList}
     */
    public static <T extends IdscObject> DataStore.NodeList toLegacyNodeList(List<T> list) {
        // Unlike toNodeList, the legacy form emits one node per object with no child nodes,
        // whatever the object's status.
        Log.v(IdscMessageHelper.class.getSimpleName(), String.format("createNodeList(List(%d))", list.size()));
        DataStore.NodeList.Builder builder = DataStore.NodeList.newBuilder();
        for (T vo : list) {
            builder.addChanges(toLegacyNode(vo));
        }
        return builder.build();
    }

    private static List<String> getChildNodeNames(Node node) {
        // Returns null, not an empty list, when the node has no children, so the Vault ref
        // updaters must accept null; otherwise the names come back in message order.
        List<String> childNodeNames = node.getChildNodesList().isEmpty() ? null : new LinkedList<String>();
        for (ChildNodeMeta cm : node.getChildNodesList()) {
            childNodeNames.add(cm.getNodeName());
        }
        return childNodeNames;
    }

    /**
     * Turns a typed Value back into a Java object. Booleans become Boolean, strings String, UINT32
     * an int boxed to Integer, UINT64 a long boxed to Long, and binary a fresh byte[].
     */
    private static Object decodeValue(Value value) {
        Object valueObj = null;
        DataTypeID type = value.getType();
        switch (type) {
            case TID_BOOL:
                // Any positive TID_BOOL payload counts as true. Booleans written by newValue use
                // TID_BINARY instead and are converted later in parseToVaultType2.
                boolean boolFlag = (value.getDataBool() > 0) ? true : false;
                valueObj = boolFlag;
                break;
            case TID_STRING:
                valueObj = value.getDataString();
                break;
            case TID_UINT32:
                valueObj = value.getDataUint32();
                break;
            case TID_UINT64:
                valueObj = value.getDataUint64();
                break;
            case TID_BINARY:
                valueObj = value.getDataBinary().toByteArray();
                break;
            // An unrecognised type decodes to null, and parseToVaultType2 then passes null to the
            // setter.
            default:
                break;
        }
        return valueObj;
    }

    /**
     * Builds the same two root bags as buildVaultNodeList, except that the "/11/IDSC" bag carries
     * the caller's encryptedChallengeSalt and iv bytes in place of the key fields stored on the
     * vault.
     */
    public static NodeList buildHeaderNodeList(Vault vault, byte[] encryptedChallengeSalt, byte[] iv) {
        // The password hint is sent as a plain string under a fixed GUID name; updateRootValues
        // reads it back under the same name, ignoring case.
        Value.Builder syncFlagBuilder = Value.newBuilder().setName("{8CFB92F1-A13C-41b6-95D3-8C08390160C9}")
                .setType(DataTypeID.TID_STRING)
                .setDataString(vault.getPasswordHint());
        Value.Builder profileIdBuilder = Value.newBuilder().setName("0")
                .setType(DataTypeID.TID_STRING)
                .setDataString(vault.getProfileId());

        Value.Builder profileVersionBuilder = Value.newBuilder().setName("Version")
                .setType(DataTypeID.TID_UINT32)
                .setDataUint32(vault.getProfileVersion());

        // Challenge IV and salt get the 4-byte checksum appended; updateRootValues and
        // matchesChallengeSaltNode strip it again on read.
        Value.Builder challengeIVvalueBuilder = Value.newBuilder().setName("challengeIV")
                .setType(DataTypeID.TID_BINARY)
                .setDataBinary(ByteString.copyFrom(IdscMessageHelper.appendCRCSignature(vault.getChallengeIV())));
        Value.Builder challengeSaltValueBuilder = Value.newBuilder().setName("challengeSalt")
                .setType(DataTypeID.TID_BINARY)
                .setDataBinary(ByteString.copyFrom(IdscMessageHelper.appendCRCSignature(vault.getChallengeSalt())));

        // Seconds since the epoch in UTC, read separately for each bag, so the two bags can differ
        // by a second.
        Value.Builder lastModifiedTimeBuilder = Value.newBuilder().setName("1")
                .setType(DataTypeID.TID_UINT64).setDataUint64(IdscUtils.getUTCTimeInSeconds());

        // Produces {"keyGeneration":{"algorithm":"pbkdf2","md":"sha256"}}, or "sha1" when SHA-2
        // cannot be used; updateRootValues parses exactly these two fields back.
        JSONObject keyGeneration = new JSONObject();
        JSONObject keyGenDetails = new JSONObject();
        try {
            keyGenDetails.put("algorithm", "pbkdf2");
            keyGenDetails.put("md", IdscProperties.canUseSha2() ? "sha256" : "sha1");

            keyGeneration.put("keyGeneration", keyGenDetails);

            // Building the message also stores the chosen algorithm and digest in preferences, so
            // calling this method changes local settings even if the message is never sent.
            IdscPreference.setNaVaultCryptoAlg("pbkdf2");
            IdscPreference.setNAVaultMD(IdscProperties.canUseSha2() ? "sha256" : "sha1");
        } catch (JSONException e) {
            SentryLogcatAdapter.e(IdscMessageHelper.class.getSimpleName(), "  Invalid JSON exception: " + e.getMessage());
        }
        Value.Builder keyGenerationDetailsBuilder =  Value.newBuilder().setName("{791EB356-C2C2-4668-8A71-7F2F01F3CF6D}")
                .setType(DataTypeID.TID_STRING)
                .setDataString(keyGeneration.toString());

        // The root bag is addressed by the fixed path "/11"; the values are added in this order.
        Node.Builder rootBagNodeBuilder = Node.newBuilder().setPath("/11")
                .addValues(syncFlagBuilder)
                .addValues(profileIdBuilder)
                .addValues(profileVersionBuilder)
                .addValues(challengeIVvalueBuilder)
                .addValues(challengeSaltValueBuilder)
                .addValues(keyGenerationDetailsBuilder)
                .addValues(lastModifiedTimeBuilder);

        // Copied as given; a null array throws from ByteString.copyFrom.
        Value.Builder encryptionKeyBuilder = Value.newBuilder().setName("{204DC88E-7D86-4565-AE26-889634D5DC34}")
                .setType(DataTypeID.TID_BINARY)
                .setDataBinary(ByteString.copyFrom(encryptedChallengeSalt));
        Value.Builder obfuscateSaltBuilder = Value.newBuilder()
                .setName("{D835F5EF-C3E4-4e46-90D2-32BF15B925F0}")
                .setType(DataTypeID.TID_BINARY)
                .setDataBinary(ByteString.copyFrom(iv));
        Value.Builder pdkSaltBuilder =  Value.newBuilder().setName("{E2DDC45B-1125-498d-9D8A-A16EF91E6BA2}")
                .setType(DataTypeID.TID_BINARY)
                .setDataBinary(ByteString.copyFrom(vault.getPdkSalt()));
        Value.Builder idscLastModifiedTimeBuilder = Value.newBuilder().setName("1")
                .setType(DataTypeID.TID_UINT64).setDataUint64(IdscUtils.getUTCTimeInSeconds());

        Node.Builder idscBagNodeBuilder = Node.newBuilder()
                .setPath("/11/IDSC")
                .addValues(encryptionKeyBuilder)
                .addValues(obfuscateSaltBuilder)
                .addValues(pdkSaltBuilder)
                .addValues(idscLastModifiedTimeBuilder);

        // Root bag first, then "/11/IDSC", matching the two paths updateRootBagsFromList and
        // updateVaultFromNode look for.
        return NodeList.newBuilder().addNodes(rootBagNodeBuilder).addNodes(idscBagNodeBuilder).build();
    }

    /**
     * Same root bag as buildHeaderNodeList, with the same preference side effect; the "/11/IDSC"
     * bag is filled from the vault's own encryption key, second key and PDK salt.
     */
    public static NodeList buildVaultNodeList(Vault vault) {
        Value.Builder syncFlagBuilder = Value.newBuilder().setName("{8CFB92F1-A13C-41b6-95D3-8C08390160C9}")
                .setType(DataTypeID.TID_STRING)
                .setDataString(vault.getPasswordHint());
        Value.Builder profileIdBuilder = Value.newBuilder().setName("0")
                .setType(DataTypeID.TID_STRING)
                .setDataString(vault.getProfileId());

        Value.Builder profileVersionBuilder = Value.newBuilder().setName("Version")
                .setType(DataTypeID.TID_UINT32)
                .setDataUint32(vault.getProfileVersion());

        Value.Builder challengeIVvalueBuilder = Value.newBuilder().setName("challengeIV")
                .setType(DataTypeID.TID_BINARY)
                .setDataBinary(ByteString.copyFrom(IdscMessageHelper.appendCRCSignature(vault.getChallengeIV())));
        Value.Builder challengeSaltValueBuilder = Value.newBuilder().setName("challengeSalt")
                .setType(DataTypeID.TID_BINARY)
                .setDataBinary(ByteString.copyFrom(IdscMessageHelper.appendCRCSignature(vault.getChallengeSalt())));

        Value.Builder lastModifiedTimeBuilder = Value.newBuilder().setName("1")
                .setType(DataTypeID.TID_UINT64).setDataUint64(IdscUtils.getUTCTimeInSeconds());

        JSONObject keyGeneration = new JSONObject();
        JSONObject keyGenDetails = new JSONObject();
        try {
            keyGenDetails.put("algorithm", "pbkdf2");
            keyGenDetails.put("md", IdscProperties.canUseSha2() ? "sha256" : "sha1");

            keyGeneration.put("keyGeneration", keyGenDetails);

            IdscPreference.setNaVaultCryptoAlg("pbkdf2");
            IdscPreference.setNAVaultMD(IdscProperties.canUseSha2() ? "sha256" : "sha1");
        } catch (JSONException e) {
            SentryLogcatAdapter.e(IdscMessageHelper.class.getSimpleName(), "  Invalid JSON exception: " + e.getMessage());
        }
        Value.Builder keyGenerationDetailsBuilder =  Value.newBuilder().setName("{791EB356-C2C2-4668-8A71-7F2F01F3CF6D}")
                .setType(DataTypeID.TID_STRING)
                .setDataString(keyGeneration.toString());

        Node.Builder rootBagNodeBuilder = Node.newBuilder().setPath("/11")
                .addValues(syncFlagBuilder)
                .addValues(profileIdBuilder)
                .addValues(profileVersionBuilder)
                .addValues(challengeIVvalueBuilder)
                .addValues(challengeSaltValueBuilder)
                .addValues(keyGenerationDetailsBuilder)
                .addValues(lastModifiedTimeBuilder);

        // Each of these vault fields must be non-null, because ByteString.copyFrom throws on null.
        Value.Builder encryptionKeyBuilder = Value.newBuilder().setName("{204DC88E-7D86-4565-AE26-889634D5DC34}")
                .setType(DataTypeID.TID_BINARY)
                .setDataBinary(ByteString.copyFrom(vault.getEncryptionKey()));
        Value.Builder obfuscateSaltBuilder = Value.newBuilder()
                .setName("{D835F5EF-C3E4-4e46-90D2-32BF15B925F0}")
                .setType(DataTypeID.TID_BINARY)
                .setDataBinary(ByteString.copyFrom(vault.getObfuscationKey()));
        Value.Builder pdkSaltBuilder =  Value.newBuilder().setName("{E2DDC45B-1125-498d-9D8A-A16EF91E6BA2}")
                .setType(DataTypeID.TID_BINARY)
                .setDataBinary(ByteString.copyFrom(vault.getPdkSalt()));
        Value.Builder idscLastModifiedTimeBuilder = Value.newBuilder().setName("1")
                .setType(DataTypeID.TID_UINT64).setDataUint64(IdscUtils.getUTCTimeInSeconds());

        Node.Builder idscBagNodeBuilder = Node.newBuilder()
                .setPath("/11/IDSC")
                .addValues(encryptionKeyBuilder)
                .addValues(obfuscateSaltBuilder)
                .addValues(pdkSaltBuilder)
                .addValues(idscLastModifiedTimeBuilder);

        return NodeList.newBuilder().addNodes(rootBagNodeBuilder).addNodes(idscBagNodeBuilder).build();
    }

    /**
     * Legacy counterpart of toValues, producing DataStore.Property entries with no special
     * handling for key columns.
     */
    private static <T extends IdscObject> List<DataStore.Property> toProperties(T idscObject) {
        // Property List
        List<DataStore.Property> propertyList = new LinkedList<DataStore.Property>();

        Class<?> cls = idscObject.getClass();

        HashMap<String, Method> methods = methodsByName.get(cls);

        HashMap<String, String> columns = columnNames.get(cls);

        // Iterates a HashMap, so property order in the message is not the declaration order and
        // can differ between classes.
        for (Map.Entry<String, String> me : columns.entrySet()) {
            String key = me.getKey();
            String value = me.getValue();

            // Column entries whose property has no public getter are logged as a warning and
            // skipped.
            Method method = methods.get("get" + value);
            if (method == null) {
                SentryLogcatAdapter.w(IdscMessageHelper.class.getSimpleName(), String.format("  Ignore unknown property %s for %s", key, cls.getName()));
                continue;
            }

            try {
                Object v = method.invoke(idscObject);
                // Null getter results produce no property at all, so a field cleared to null is
                // not sent as empty.
                if (v == null) {
                    Log.v(IdscMessageHelper.class.getSimpleName(), String.format("  Skip null value for %s: %s -> %s", cls.getName(), key, value));
                    continue;
                }
                Log.v(IdscMessageHelper.class.getSimpleName(), String.format("  Pack %s: %s -> %s", cls.getName(), key, value));

                DataStore.Property.Builder propertyBuilder = DataStore.Property.newBuilder().setName(key);
                Class<?> type = v.getClass();
                // v.getClass() is the runtime class, so a Boolean matches only the first branch, a
                // String only the second, and so on.
                if (type.isAssignableFrom(Boolean.class)) {
                    // A Boolean is sent as one binary byte, 1 or 0, not as a bool type.
                    byte valueByte = (byte) (((Boolean) v) ? 1 : 0);
                    Log.v(IdscMessageHelper.class.getSimpleName(), "    Boolean -> byte[1]");
                    byte[] valueBytes = {valueByte};

                    propertyBuilder.setType(DataStore.Property.DataTypeID.TID_BINARY)
                            .setDataBinary(ByteString.copyFrom(valueBytes));
                } else if (type.isAssignableFrom(String.class)) {
                    Log.v(IdscMessageHelper.class.getSimpleName(), "    String");

                    propertyBuilder.setType(DataStore.Property.DataTypeID.TID_STRING).setDataString((String) v);
                } else if (type.isAssignableFrom(Integer.class)) {
                    Log.v(IdscMessageHelper.class.getSimpleName(), "    Integer");

                    propertyBuilder.setType(DataStore.Property.DataTypeID.TID_UINT32).setDataUint32((Integer) v);
                } else if (type.isAssignableFrom(Long.class)) {
                    Log.v(IdscMessageHelper.class.getSimpleName(), "    Long");

                    propertyBuilder.setType(DataStore.Property.DataTypeID.TID_UINT64).setDataUint64((Long) v);
                } else if (type.isAssignableFrom(byte[].class)) {
                    Log.v(IdscMessageHelper.class.getSimpleName(), "    byte[]");

                    propertyBuilder.setType(DataStore.Property.DataTypeID.TID_BINARY)
                            .setDataBinary(ByteString.copyFrom((byte[]) v));
                } else {
                    Log.v(IdscMessageHelper.class.getSimpleName(), "    Unknown, ignore");
                }

                // Added even when the type was not recognised, in which case the property carries
                // only its name.
                propertyList.add(propertyBuilder.build());

            } catch (IllegalArgumentException e) {
                // Reflection errors drop only this property; the remaining columns are still
                // packed.
                SentryLogcatAdapter.e(IdscMessageHelper.class.getSimpleName(), "IllegalArgumentException: " + e.getMessage(), e);
            } catch (IllegalAccessException e) {
                SentryLogcatAdapter.e(IdscMessageHelper.class.getSimpleName(), "IllegalAccessException: " + e.getMessage(), e);
            } catch (InvocationTargetException e) {
                SentryLogcatAdapter.e(IdscMessageHelper.class.getSimpleName(), "InvocationTargetException: " + e.getMessage(), e);
            }
        }

        return propertyList;
    }

    /**
     * Builds the V2 values for one object; key getters and ordinary getters follow different
     * rules, and the entry order follows the HashMap.
     */
    private static <T extends IdscObject> List<Value> toValues(T idscObject) {
        // Value List
        List<Value> valueList = new LinkedList<Value>();

        Class<?> cls = idscObject.getClass();

        HashMap<String, Method> methods = methodsByName.get(cls);
        HashMap<String, Method> keyMethods = keyMethodsByName.get(cls);

        HashMap<String, String> columns = columnNames.get(cls);

        for (Map.Entry<String, String> me : columns.entrySet()) {
            // Key = IDSC property name
            // Value = Java Class Method name
            String key = me.getKey();
            String value = me.getValue();

            try {
                // The column entry for a key getter maps its property name to itself, so "get"
                // plus that name finds it here.
                if (keyMethods.containsKey("get" + value)) {
                    Method method = keyMethods.get("get" + value);
                    Object keyValue = method.invoke(idscObject);

                    // For a key getter the returned string becomes the value's name and 0 is the
                    // data, with the data type taken from the annotation's valueType. For example,
                    // key "k" with an Integer valueType yields name "k", UINT32 0.
                    if (keyValue instanceof String) {
                        @SuppressWarnings("unchecked") Class<?> type = (Class<?>) method.getAnnotation(ColumnKey.class).valueType();
                        valueList.add(newValue((String) keyValue, 0, type));
                    } else if (keyValue instanceof Set) {
                        // no key Values
                        if (!((Set) keyValue).isEmpty()) {
                            // One value per set element, each named by the element and cast to
                            // String; an empty set, like a null result, adds no values.
                            for (Object objVal : (Set) keyValue) {
                                @SuppressWarnings("unchecked") Class<?> type = (Class<?>) method.getAnnotation(ColumnKey.class).valueType();
                                valueList.add(newValue((String) objVal, 0, type));
                            }
                        }
                    }

                } else if (methods.containsKey("get" + value)) {
                    // An ordinary column: the value is named by the IDSC column name, and its type
                    // follows the runtime class of the getter result.
                    Method method = methods.get("get" + value);

                    Object v = method.invoke(idscObject);
                    if (v == null) {
                        Log.v(IdscMessageHelper.class.getSimpleName(), String.format("  Skip null value for %s: %s -> %s", cls.getName(), key, value));
                    } else {
                        Log.v(IdscMessageHelper.class.getSimpleName(), String.format("  Pack %s: %s -> %s", cls.getName(), key, value));

                        Value p = newValue(key, v, v.getClass());
                        valueList.add(p);
                    }

                } else {
                    // A column without a matching getter is logged and skipped, so the value list
                    // simply lacks it.
                    SentryLogcatAdapter.w(IdscMessageHelper.class.getSimpleName(), String.format("  Ignore unknown property %s for %s", key, cls.getName()));
                }

            } catch (IllegalArgumentException e) {
                // A reflection failure loses only the current column; the loop carries on.
                SentryLogcatAdapter.e(IdscMessageHelper.class.getSimpleName(), "IllegalArgumentException: " + e.getMessage(), e);
            } catch (IllegalAccessException e) {
                SentryLogcatAdapter.e(IdscMessageHelper.class.getSimpleName(), "IllegalAccessException: " + e.getMessage(), e);
            } catch (InvocationTargetException e) {
                SentryLogcatAdapter.e(IdscMessageHelper.class.getSimpleName(), "InvocationTargetException: " + e.getMessage(), e);
            }
        }

        return valueList;
    }

    /**
     * Maps a Java type to the wire type: Boolean to one binary byte (1 or 0), String to STRING,
     * Integer to UINT32, Long to UINT64, byte[] to BINARY.
     */
    private static Value newValue(String keyName, Object value, Class<?> type)
    {
        Value.Builder valueBuilder = Value.newBuilder().setName(keyName);
        if (type.isAssignableFrom(Boolean.class)) {
            byte valueByte = (byte) (((Boolean) value) ? 1 : 0);
            Log.v(IdscMessageHelper.class.getSimpleName(), "    Boolean -> byte[1]");
            byte[] valueBytes = {valueByte};

            valueBuilder.setType(DataTypeID.TID_BINARY)
                    .setDataBinary(ByteString.copyFrom(valueBytes));
        } else if (type.isAssignableFrom(String.class)) {
            Log.v(IdscMessageHelper.class.getSimpleName(), "    String");

            valueBuilder.setType(DataTypeID.TID_STRING).setDataString((String) value);
        } else if (type.isAssignableFrom(Integer.class)) {
            Log.v(IdscMessageHelper.class.getSimpleName(), "    Integer");

            // A null Integer still sets the UINT32 type but leaves the data unset.
            valueBuilder.setType(DataTypeID.TID_UINT32);
            if (value!= null) {
                valueBuilder.setDataUint32((Integer) value);
            }
        } else if (type.isAssignableFrom(Long.class)) {
            Log.v(IdscMessageHelper.class.getSimpleName(), "    Long");

            valueBuilder.setType(DataTypeID.TID_UINT64).setDataUint64((Long) value);
        } else if (type.isAssignableFrom(byte[].class)) {
            Log.v(IdscMessageHelper.class.getSimpleName(), "    byte[]");

            valueBuilder.setType(DataTypeID.TID_BINARY)
                    .setDataBinary(ByteString.copyFrom((byte[]) value));
        } else {
            // For an unrecognised type the Value carries only its name, with neither type nor data
            // set.
            Log.v(IdscMessageHelper.class.getSimpleName(), "    Unknown, ignore");
        }

        return valueBuilder.build();
    }

    /**
     * Generate Special IDSC Node list for DELETE ALL
     *
     * @return NodeList with specific node that present root node ("/11") and vault node ("/11/IDSC")
     */
    public static DataStore.NodeList createDeletedNodeList() {
        // Legacy message that marks both root bags, "/11" and "/11/IDSC", as deleted; it carries
        // no properties.
        DataStore.Node.Builder rootBuilder = DataStore.Node.newBuilder().setPath("/11").setDeleted(true);
        DataStore.Node.Builder bagBuilder = DataStore.Node.newBuilder().setPath("/11/IDSC").setDeleted(true);

        return DataStore.NodeList.newBuilder().addChanges(rootBuilder).addChanges(bagBuilder).build();
    }

    /**
     * Runs after every node of a list has been parsed, so tag items are linked regardless of
     * whether their Tags node came before or after them.
     */
    private static void applyTagItems(Vault vault) {
        for (TagItem tagItem : tagItems) {
            // The membership test uses the item's id while the lookup uses its key; when the map
            // holds the id, the Tags object stored under getKey() receives the item.
            if (tagsByKey.containsKey(tagItem.getId())) {
                tagsByKey.get(tagItem.getKey()).setTagItem(tagItem);
            }
        }
        // Every collected Tags object is written into the vault, whether or not an item was
        // attached to it.
        for (Tags tags : tagsByKey.values()) {
            vault.updateObject(tags);
        }
    }

    /**
     * Sorts a tag-table node into either a typed tag item, kept in tagItems, or a Tags object,
     * kept in tagsByKey; nothing reaches the vault until applyTagItems.
     */
    public static void parseTagItemNode(Node node) throws VaultException {
        TagItem.TagItemBuilder tagItemBuilder = null;
        String path = node.getPath();

        // Nodes outside the tag table are ignored; the test is a substring check, so it also
        // matches the bare "/11/IDSC/15" bag path.
        if (!path.contains("/11/IDSC/15")) {
            return;
        }

        // The last path segment chooses the item type. For example "/11/IDSC/15/g/13" ends with
        // "/13" (bank account), not "/1", because the check includes the slash. Suffixes not
        // listed leave the builder null.
        if (path.endsWith("/1")) {
            tagItemBuilder = new LoginTagItem.LoginTagItemBuilder(true);
        } else if (path.endsWith("/2")) {
            tagItemBuilder = new IdentityTagItem.IdentityTagItemBuilder(true);
        } else if (path.endsWith("/3")) {
            tagItemBuilder = new AddressTagItem.AddressTagItemBuilder(true);
        } else if (path.endsWith("/4")) {
            tagItemBuilder =  new CreditCardTagItem.CreditCardTagItemBuilder(true);
        } else if (path.endsWith("/6")) {
            tagItemBuilder =  new NoteTagItem.NoteTagItemBuilder(true);
        } else if (path.endsWith("/13")) {
            tagItemBuilder =  new BankAccountTagItem.BankAccountTagItemBuilder(true);
        } else if (path.endsWith("/14")) {
            tagItemBuilder =  new OnlinePaymentTagItem.OnlinePaymentTagItemBuilder(true);
        }
        if (tagItemBuilder != null) {
            // With a six-segment path the GUID is segment 4; with any other depth getGuidFromPath
            // gives null and that null is stored.
            tagItemBuilder.setGuid(getGuidFromPath(node.getPath()));
            // The node carries no payload beyond value names; each value's name is passed to
            // setTagItemGuid in message order.
            for (Value value : node.getValuesList()) {
                tagItemBuilder.setTagItemGuid(value.getName());
            }
            tagItems.add(tagItemBuilder.build());
        } else if (path.contains("/11/IDSC/15/")) {
            // Any other node below the tag table is parsed as a Tags object; a null tag name means
            // it is dropped here.
            Tags tags = parseToVaultType2(node, Tags.class);
            if (tags.getTagName() != null) {
                tagsByKey.put(tags.getKey(), tags);
            }
        }
    }

    /**
     * Create DataStore.Node for IdscObject with path, key and properties
     */
    public static <T extends IdscObject> DataStore.Node toLegacyNode(T idscObject) {
        // Returns null for a null object. A deleted object still carries all its properties, with
        // only the deleted flag set.
        if (idscObject != null) {
            DataStore.Node.Builder builder = DataStore.Node.newBuilder();
            builder.setPath(constructPath2(idscObject));
            // Only the DELETE status sets the flag; every other status sends the node as live.
            builder.setDeleted(VaultObjectStatus.DELETE == idscObject.getStatus());

            // Add all properties
            builder.addAllProperties(toProperties(idscObject));
            return builder.build();
        }
        return null;
    }

    /**
     * Create DataStoreV2.Node for IdscObject with path, key and values
     */
    public static <T extends IdscObject> Node toNode(T idscObject) {
        // V2 form of toLegacyNode: same path and deleted flag, but values are built by toValues,
        // which handles key getters.
        if (idscObject != null) {
            Node.Builder builder = Node.newBuilder();
            builder.setPath(constructPath2(idscObject));
            builder.setDeleted(VaultObjectStatus.DELETE == idscObject.getStatus());

            // Add all values
            builder.addAllValues(toValues(idscObject));
            return builder.build();
        }
        return null;
    }

    /**
     * Update rootbag ids to Vault instance
     *
     * @param vault Vault instance to update
     * @param node root bag node ("/11")
     */
    public static void updateRootValues(Vault vault, Node node) {
        // Copies the root bag's plain fields into the vault. Most names match ignoring case, but
        // "0" and the key-generation GUID must match exactly; values with any other name are
        // logged and skipped.
        Log.v(IdscMessageHelper.class.getSimpleName(), "updateRootBag(Vault, ReadPBagResponse)");

        for (Value value : node.getValuesList()) {
            String ivName = value.getName();
            // The IV and salt were sent with a 4-byte checksum appended (see appendCRCSignature);
            // only the extracted payload is stored.
            if(ivName.equalsIgnoreCase("challengeIV")) {
                vault.setChallengeIV(Vault.extractValueFromCRCSignature(value.getDataBinary().toByteArray()));
            } else if(ivName.equalsIgnoreCase("challengeSalt")) {
                vault.setChallengeSalt(Vault.extractValueFromCRCSignature(value.getDataBinary().toByteArray()));
            } else if(ivName.equalsIgnoreCase("Version")) {
                int profileVersion = value.getDataUint32();
                vault.setProfileVersion(profileVersion);
            } else if(ivName.equalsIgnoreCase("{8CFB92F1-A13C-41b6-95D3-8C08390160C9}")) {
                vault.setPasswordHint(value.getDataString());
            } else if(ivName.equals("0")) {
                vault.setProfileId(value.getDataString());
            } else if(ivName.equals("{791EB356-C2C2-4668-8A71-7F2F01F3CF6D}") && value.getDataString() != null) {
                try {
                    // Expects the layout written by the node-list builders; a missing field or
                    // malformed JSON throws JSONException, which is logged, and the stored
                    // algorithm preferences are then left as they were.
                    JSONObject jsonObject = new JSONObject(value.getDataString());
                    JSONObject keyGenDetails = jsonObject.getJSONObject("keyGeneration");
                    String crypAlg = keyGenDetails.getString("algorithm");
                    String md = keyGenDetails.getString("md");
                    IdscPreference.setNaVaultCryptoAlg(crypAlg);
                    IdscPreference.setNAVaultMD(md);
                } catch(JSONException e) {
                    SentryLogcatAdapter.e(IdscMessageHelper.class.getSimpleName(), "  Invalid JSON exception: " + e.getMessage());
                }
            } else {
                Log.d(IdscMessageHelper.class.getSimpleName(), "  ignore unknown property name: " + ivName);
            }

        }
    }

    /**
     * Copies key material and identity fields from the "/11/IDSC" bag into the vault, matching
     * value names exactly; unknown names are logged and skipped.
     */
    public static void updateRootBagKeys(Vault vault, Node node) {
        // Update password/keys
        Log.v(IdscMessageHelper.class.getSimpleName(), "updateRootBag(Vault, ReadPBagResponse)");

        for (Value value : node.getValuesList()) {
            String keyName = value.getName();
            if(keyName.equals("{204DC88E-7D86-4565-AE26-889634D5DC34}")) {
                vault.setEncryptionKey(value.getDataBinary().toByteArray());
            } else if (keyName.equals("{D835F5EF-C3E4-4e46-90D2-32BF15B925F0}")) {
                byte[] encryptionKey = value.getDataBinary().toByteArray();
                // Any length other than 180 bytes only triggers an error ping; it does not stop
                // the value from being stored.
                if(encryptionKey.length != 180) {
                    VaultException e = new VaultException("Invalid encrypted obfuscationKey length: " + encryptionKey.length);
                    String stackerror = e.getMessage() + Arrays.toString(e.getStackTrace());
                    PingImplement.getInstance().sendInstantErrorPing("VaultMessageHelper", "updateIDSCRootBagV2", stackerror);
                }
                // Stored even when the length check above failed.
                vault.setObfuscationKey(encryptionKey);
            } else if (keyName.equals("{E2DDC45B-1125-498d-9D8A-A16EF91E6BA2}")) {
                vault.setPdkSalt(value.getDataBinary().toByteArray());
            } else if (keyName.equals("{2B3521D6-170B-43EE-92DB-190851C7E69D}")) {
                vault.setCognitoIdentityId(value.getDataString());
            } else if (keyName.equals("{ABC83D37-5EAB-4345-A0F1-7FB6BDE64E89}")) {
                vault.setFileEncryptionKey(value.getDataBinary().toByteArray());
            } else {
                Log.d(IdscMessageHelper.class.getSimpleName(), "  ignore unknown property name: " + keyName);
            }
        }
    }

    /**
     * Parse NodeList form IDSC and update to Vault instance
     *
     * @param vault Vault instance to update
     * @param nodeList NodeList from IDSC_SERVER
     * @throws VaultException
     */
    static void updateVaultFromList(

            Vault vault, NodeList nodeList) throws VaultException {
        // Tag scratch state is static, so it is reset here to keep items from an earlier list out
        // of this one.
        tagItems.clear();
        tagsByKey.clear();

        // First pass parses every node, deleted ones included, since updateVaultFromNode never
        // looks at the deleted flag.
        for (Node node : nodeList.getNodesList()) {
            updateVaultFromNode(vault, node);
        }
        // Runs only after the whole list has been parsed, so every tag item and Tags object is
        // available when they are linked.
        applyTagItems(vault);
        // Removal comes last, so a node that is flagged deleted but was parsed and stored in the
        // first pass does not remain in the vault.
        for (Node node : nodeList.getNodesList()) {
            if (node.getDeleted()) {
                removeObjectByPath(vault, node.getPath());
            }
        }
    }

    /**
     * Remove object from Vault instance with IDSC path
     *
     * @param vault Vault instance to update
     * @param path IDSC path which is used to find object in Vault VO.
     */
    private static void removeObjectByPath(Vault vault, String path) {
        // Only five-segment paths carry a key; bag paths and six-segment tag item paths give null
        // here and are skipped, so deleted tag items are not removed by this method.
        String key = getKeyFromPath2(path);
        if (key == null) {
            Log.i(IdscMessageHelper.class.getSimpleName(), String.format("getKeyFromPath(%s) return null.", path));
            return;
        }
        // The trailing slash keeps short table numbers from matching longer ones: "/11/IDSC/1/"
        // does not occur in "/11/IDSC/10/x". Each branch passes the vault a new object that
        // carries only the key.
        if (path.contains("/11/IDSC/1/")) {
            vault.removeObject(new Login(key));
        } else if (path.contains("/11/IDSC/2/")) {
            vault.removeObject(new Identity(key));
        } else if (path.contains("/11/IDSC/3/")) {
            vault.removeObject(new Address(key));
        } else if (path.contains("/11/IDSC/4/")) {
            vault.removeObject(new CreditCard(key));
        } else if (path.contains("/11/IDSC/5/")) {
            vault.removeObject(new Folder(key));
        } else if (path.contains("/11/IDSC/6/")) {
            vault.removeObject(new Note(key));
        } else if (path.contains("/11/IDSC/10/")) {
            vault.removeObject(new Favorite(key));
        } else if (path.contains("/11/IDSC/11/")) {
            vault.removeObject(new Profile(key));
        } else if (path.contains("/11/IDSC/13/")) {
            vault.removeObject(new BankAccount(key));
        } else if (path.contains("/11/IDSC/15/")) {
            vault.removeObject(new Tags(key));
        } else if (path.contains("/11/IDSC/16/")) {
            vault.removeObject(new AssociatedUrl(key));
        } else if (path.contains("/11/IDSC/17/")) {
            vault.removeObject(new LoginHistory(key));
        } else if (path.contains("/11/IDSC/18/")) {
            vault.removeObject(new Authenticator(key));
        } else if (path.contains("/11/IDSC/19/")) {
            vault.removeObject(new File(key));
        } else if (path.contains("/11/IDSC/20/")) {
            vault.removeObject(new DeletedUnknownBreach(key));
        } else if (path.contains("/11/IDSC/21/")) {
            vault.removeObject(new PasswordBreaches(key));
        } else if (path.contains("/11/IDSC/22/")) {
            vault.removeObject(new LoginIgnoredBreaches(key));
        }
    }

    /**
     * Parse List<Node> form IDSC and update to Vault instance
     *
     * @param vault Vault instance to update
     * @param nodeList List<Node> from IDSC_SERVER
     */

    public static void updateRootBagsFromList(Vault vault, NodeList nodeList) {
        // Only the two root bags are read; object, reference and tag nodes in the list are ignored
        // and the tag scratch state is left alone.
        Log.v(IdscMessageHelper.class.getSimpleName(), "updateRootBag(Vault, List<ReadPBagResponse>)");

        // If both bags occur, the order of their nodes in the list does not matter, since they set
        // different vault fields.
        for (Node node : nodeList.getNodesList()) {
            if (node.getPath().equals("/11")) {
                // root bag of IDSC
                updateRootValues(vault, node);
            } else if (node.getPath().equals("/11/IDSC")) {
                // root bag of IDSC
                updateRootBagKeys(vault, node);
            }
        }
    }

    /**
     * Update Vault instance from IDSC nodes
     *
     * @param vault Vault instance
     * @param node IDSC node with vault object info
     * @throws VaultException
     */
    private synchronized static void updateVaultFromNode(
            Vault vault, Node node) throws VaultException {
        // Dispatch is by path shape: a trailing slash after the table number means one object
        // node, an exact table path means that table's list of child names, and "/11" or
        // "/11/IDSC" are the root bags.
        String path = node.getPath();

        Log.v(IdscMessageHelper.class.getSimpleName(), String.format("updateVault() path=%s", path));

        // Object paths are tested with contains, so a longer path below an object (such as one
        // with a Table suffix) still reaches that object's parser.
        if (path.contains("/11/IDSC/1/")) {
            vault.updateObject(parseToVaultType2(node, Login.class));
        } else if (path.contains("/11/IDSC/2/")) {
            vault.updateObject(parseToVaultType2(node, Identity.class));
        } else if (path.contains("/11/IDSC/3/")) {
            vault.updateObject(parseToVaultType2(node, Address.class));
        } else if (path.contains("/11/IDSC/4/")) {
            vault.updateObject(parseToVaultType2(node, CreditCard.class));
        } else if (path.contains("/11/IDSC/5/")) {
            vault.updateObject(parseToVaultType2(node, Folder.class));
        } else if (path.contains("/11/IDSC/6/")) {
            vault.updateObject(parseToVaultType2(node, Note.class));
        } else if (path.contains("/11/IDSC/10/")) {
            vault.updateObject(parseToVaultType2(node, Favorite.class));
        } else if (path.contains("/11/IDSC/11/")) {
            vault.updateObject(parseToVaultType2(node, Profile.class));
        } else if (path.contains("/11/IDSC/13/")) {
            vault.updateObject(parseToVaultType2(node, BankAccount.class));
        } else if (path.contains("/11/IDSC/16/")) {
            vault.updateObject(parseToVaultType2(node, AssociatedUrl.class));
        } else if (path.contains("/11/IDSC/17/")) {
            vault.updateObject(parseToVaultType2(node, LoginHistory.class));
        } else if (path.contains("/11/IDSC/18/")) {
            vault.updateObject(parseToVaultType2(node, Authenticator.class));
        } else if (path.contains("/11/IDSC/19/")) {
            vault.updateObject(parseToVaultType2(node, File.class));
        } else if (path.contains("/11/IDSC/20/")) {
            vault.updateObject(parseToVaultType2(node, DeletedUnknownBreach.class));
        } else if (path.contains("/11/IDSC/21/")) {
            vault.updateObject(parseToVaultType2(node, PasswordBreaches.class));
        } else if (path.contains("/11/IDSC/22/")) {
            vault.updateObject(parseToVaultType2(node, LoginIgnoredBreaches.class));
        } else if (path.contains("/11/IDSC/15/")) {
            // Tag table nodes are not written to the vault here; they go to the scratch state that
            // applyTagItems consumes.
            parseTagItemNode(node);
        } else if (path.equals("/11/IDSC/1")) {
            // Reference lists get null rather than an empty list when the table node has no
            // children (see getChildNodeNames).
            vault.updateLoginRef(getChildNodeNames(node));
        } else if (path.equals("/11/IDSC/2")) {
            vault.updateIdentityRef(getChildNodeNames(node));
        } else if (path.equals("/11/IDSC/3")) {
            vault.updateAddressRef(getChildNodeNames(node));
        } else if (path.equals("/11/IDSC/4")) {
            vault.updateCreditCardRef(getChildNodeNames(node));
        } else if (path.equals("/11/IDSC/5")) {
            vault.updateFolderRef(getChildNodeNames(node));
        } else if (path.equals("/11/IDSC/6")) {
            vault.updateNoteRef(getChildNodeNames(node));
        } else if (path.equals("/11/IDSC/10")) {
            vault.updateFavoriteRef(getChildNodeNames(node));
        } else if (path.equals("/11/IDSC/11")) {
            vault.updateProfileRef(getChildNodeNames(node));
        } else if (path.equals("/11/IDSC/13")) {
            vault.updateBankAccountRef(getChildNodeNames(node));
        } else if (path.equals("/11/IDSC/16")) {
            vault.updateAssociatedUrlRef(getChildNodeNames(node));
        } else if (path.equals("/11/IDSC/17")) {
            vault.updateLoginHistoryRef(getChildNodeNames(node));
        } else if (path.equals("/11/IDSC/18")) {
            vault.updateAuthenticatorRef(getChildNodeNames(node));
        } else if (path.equals("/11/IDSC/19")) {
            vault.updateFileRef(getChildNodeNames(node));
        } else if (path.equals("/11/IDSC/20")) {
            vault.updateDeletedUnknownBreachRef(getChildNodeNames(node));
        } else if (path.equals("/11/IDSC/21")) {
            vault.updatePasswordBreachesRef(getChildNodeNames(node));
        } else if (path.equals("/11/IDSC/22")) {
            vault.updateLoginIgnoredBreachesRef(getChildNodeNames(node));
        } else if (path.equals("/11/IDSC/15")) {
            vault.updateTagsRef(getChildNodeNames(node));
        } else if (path.equals("/11")) {
            // root bag of IDSC
            updateRootValues(vault, node);
        } else if (path.equals("/11/IDSC")) {
            // root bag of IDSC
            updateRootBagKeys(vault, node);
        }
    }

    /* NODE with Value with Protobuffer */

    /**
     * Create a class instance from IDSC Node
     *
     * @param node Node with Values
     * @param cls creating class type
     * @param <T> IdscObject type
     * @return IdscObject
     * @throws VaultException
     */
    private synchronized static <T extends IdscObject> T parseToVaultType2(Node node, Class<T> cls) throws VaultException {
        // Builds a new object of cls and fills it through setters from the node's values. Unknown
        // columns are skipped, a getter without a setter is an error, and reflection failures are
        // logged.
        String path = node.getPath();
        Log.v(IdscMessageHelper.class.getSimpleName(), String.format("parseToVaultType(%s, %s)", path, cls.getName()));

        HashMap<String, Method> methods = methodsByName.get(cls);
        HashMap<String, String> properties = columnNames.get(cls);

        T vo = null;
        try {
            // Needs a public no-argument constructor; if instantiation fails the error is logged
            // and null is returned.
            vo = cls.newInstance();
            // Only five-segment object paths supply a key; otherwise the key stays as the
            // constructor set it.
            String key = getKeyFromPath2(path);
            if (key != null) {
                vo.setKey(key);
            }

            for (Value value : node.getValuesList()) {
                // POJO object and value
                Object valueObj = decodeValue(value);
                // The value name is the IDSC column name; columnNames turns it into the property
                // name. An unknown column gives null, which leads to a lookup of "getnull" that
                // fails and is skipped just below.
                String columnName = value.getName();
                String propertyName = properties.get(columnName);

                // Setter and getter are found by simple name only, so the setter is assumed to
                // take the getter's type.
                Method methodSetter = methods.get("set" + propertyName);
                Method methodGetter = methods.get("get" + propertyName);
                if (methodGetter == null) {
                    SentryLogcatAdapter.w(IdscMessageHelper.class.getSimpleName(), String.format("  Ignore unknown property %s for %s", columnName, cls.getName()));
                    continue;
                }
                // Thrown out of this method, not caught below, so one such column stops parsing of
                // the whole list in updateVaultFromList.
                if (methodSetter == null) {
                    throw new VaultException(
                            cls.getName() + ".set" + propertyName + "() not found");
                }

                // convert decoded value to the getter's type
                if(valueObj != null) {
                    // The getter's declared return type decides the conversion, because the wire
                    // type alone cannot tell a SecureString from a String, or a boolean from a
                    // byte array.
                    Class<?> valueType = methodGetter.getReturnType();
                    // The decoded value, normally a String, is wrapped via String.valueOf; if that
                    // wrap fails the unconverted value is passed on to the setter.
                    if(valueType.isAssignableFrom(SecureString.class)) {
                        // convert string to secure string
                        try {
                            valueObj = new SecureString(String.valueOf(valueObj));
                        } catch (UnsupportedEncodingException e) {
                            SentryLogcatAdapter.e(IdscMessageHelper.class.getSimpleName(), "UnsupportedEncodingException: " + e.getMessage(), e);
                        }
                    } else if(valueType.isAssignableFrom(Boolean.class)) {
                        // Booleans arrive as the one-byte binary that newValue writes, so the
                        // first byte decides: 1 gives true and 0 gives false.
                        byte[] valueBytes = (byte[]) valueObj;
                        valueObj = (valueBytes[0] > 0);
                    }
                }

                // A null decoded value, such as from an unrecognised wire type, is passed to the
                // setter as null.
                methodSetter.invoke(vo, valueObj);
            }
        } catch (SecurityException e) {
            // Reflection and instantiation errors end the value loop early, and the partly filled
            // object (or null) is returned.
            SentryLogcatAdapter.e(IdscMessageHelper.class.getSimpleName(), "SecurityException: " + e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            SentryLogcatAdapter.e(IdscMessageHelper.class.getSimpleName(), "IllegalArgumentException: " + e.getMessage(), e);
        } catch (IllegalAccessException e) {
            SentryLogcatAdapter.e(IdscMessageHelper.class.getSimpleName(), "IllegalAccessException: " + e.getMessage(), e);
        } catch (InvocationTargetException e) {
            SentryLogcatAdapter.e(IdscMessageHelper.class.getSimpleName(), "InvocationTargetException: " + e.getMessage(), e);
        } catch (InstantiationException e) {
            SentryLogcatAdapter.e(IdscMessageHelper.class.getSimpleName(), "InstantiationException: " + e.getMessage(), e);
        }

        return vo;
    }

    /**
     * Check if it matches challenge salt from encoded salt
     * @param keySaltBytes byte[]
     * @param vault Vault instance
     * @param nodeList NodeList
     * @return true if it matches challenge salt from encoded salt
     */
    public static boolean matchesChallengeSalt(byte[] keySaltBytes, Vault vault, NodeList nodeList) {
        // Only the first "/11" node is checked, and its result is returned directly.
        for (Node node : nodeList.getNodesList()) {
            if (node.getPath().equals("/11")) {
                // root bag of IDSC
                return matchesChallengeSaltNode(keySaltBytes, vault, node);
            }
        }
        // A list without a root bag counts as a match.
        return true;
    }

    /**
     * Check if it matches challenge salt from encoded salt or not
     * @param keySaltBytes byte[]
     * @param vault Vault instance
     * @param node Node
     * @return true if it matches challenge salt from encoded salt
     */
    public static boolean matchesChallengeSaltNode(byte[] keySaltBytes, Vault vault, Node node) {
        // Every challengeSalt value in the node must match. A node with no such value counts as a
        // match, so only a present, differing salt returns false.
        for (Value value : node.getValuesList()) {
            String name = value.getName();

            if (name.equalsIgnoreCase("challengeSalt")) {
                // encoded salt from previous challenge salt, same salt to encode
                byte[] salt = Vault.extractValueFromCRCSignature(value.getDataBinary().toByteArray());

                // The comparison is made on the salt after its 4-byte checksum has been removed,
                // byte for byte; a null on only one side counts as a mismatch.
                if(!Arrays.equals(keySaltBytes, salt)) {
                    // not match
                    return false;
                }
            }
        }

        // match
        return true;
    }
}
