/*
 * Implements DomainMappingDao on a Room database with statements bound by hand. Four insertion
 * adapters write mappings, domains, packages and related realms with INSERT OR REPLACE, each list
 * in its own transaction, and one shared DELETE statement clears the mapping table. Every query
 * that returns DomainMapping goes through __queryDomainMappings. That method reads the mapping
 * rows, loads their domains, packages and related realms with one IN query per table keyed by
 * entityId, and attaches the lists by mapping id, all inside one transaction. __readPackageEntity
 * builds the package rows for every query that returns them.
 */
package com.evtevo.autofill.room.doa;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.evtevo.autofill.room.entities.DomainEntity;
import com.evtevo.autofill.room.entities.DomainMapping;
import com.evtevo.autofill.room.entities.DomainMappingEntity;
import com.evtevo.autofill.room.entities.PackageEntity;
import com.evtevo.autofill.room.entities.RelatedEntity;
import java.lang.Class;
import java.lang.Integer;
import java.lang.Override;
import java.lang.String;
import java.lang.StringBuilder;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;

/**
 * What Room's annotation processor (room-compiler 2.6.1) generates for {@link DomainMappingDao}.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DomainMappingDao_Impl implements DomainMappingDao {
  // The database every statement runs on. Each method first asserts that it is not running inside
  // a suspending transaction.
  private final RoomDatabase __db;

  // Each adapter reuses one compiled INSERT for every entity in the list it is given.
  private final EntityInsertionAdapter<DomainMappingEntity> __insertionAdapterOfDomainMappingEntity;

  private final EntityInsertionAdapter<DomainEntity> __insertionAdapterOfDomainEntity;

  private final EntityInsertionAdapter<PackageEntity> __insertionAdapterOfPackageEntity;

  private final EntityInsertionAdapter<RelatedEntity> __insertionAdapterOfRelatedEntity;

  // One reusable DELETE statement, acquired and released around each clearEntities call.
  private final SharedSQLiteStatement __preparedStmtOfClearEntities;

  public DomainMappingDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDomainMappingEntity = new EntityInsertionAdapter<DomainMappingEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE makes a row whose key already exists overwrite the old row instead of
        // failing.
        return "INSERT OR REPLACE INTO `tbl_domain_mapping` (`id`,`notes`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DomainMappingEntity entity) {
        // Values bind by 1-based position in the column list of the query. A null notes is bound
        // as SQL NULL.
        statement.bindLong(1, entity.getId());
        if (entity.getNotes() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getNotes());
        }
      }
    };
    this.__insertionAdapterOfDomainEntity = new EntityInsertionAdapter<DomainEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns a localId of 0 into NULL and leaves any other value as it is. For
        // example, 0 is stored as NULL and 7 is stored as 7.
        return "INSERT OR REPLACE INTO `tbl_domain` (`entityId`,`domain`,`localId`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DomainEntity entity) {
        statement.bindLong(1, entity.getEntityId());
        if (entity.getDomain() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getDomain());
        }
        // localId is always bound as a number, and the SQL rather than this code handles the 0
        // case.
        statement.bindLong(3, entity.getLocalId());
      }
    };
    this.__insertionAdapterOfPackageEntity = new EntityInsertionAdapter<PackageEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `tbl_package` (`entityId`,`name`,`signature`,`localId`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PackageEntity entity) {
        statement.bindLong(1, entity.getEntityId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        // A null name or signature is stored as NULL, which the package lookups can still match
        // because they compare with IS.
        if (entity.getSignature() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSignature());
        }
        statement.bindLong(4, entity.getLocalId());
      }
    };
    this.__insertionAdapterOfRelatedEntity = new EntityInsertionAdapter<RelatedEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `tbl_related_domains` (`entityId`,`relatedRealm`,`localId`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RelatedEntity entity) {
        statement.bindLong(1, entity.getEntityId());
        // relatedRealm is bound as a number, unlike the domain string of tbl_domain.
        // getRelatedDomainMapping matches on this value.
        statement.bindLong(2, entity.getRelatedRealm());
        statement.bindLong(3, entity.getLocalId());
      }
    };
    this.__preparedStmtOfClearEntities = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The statement names only tbl_domain_mapping, so the SQL here touches no other table.
        final String _query = "DELETE from tbl_domain_mapping";
        return _query;
      }
    };
  }

  @Override
  public void insertAllDataMappingEntities(final List<DomainMappingEntity> dataList) {
    // Throws when called from inside a suspending Room transaction, where this blocking call could
    // deadlock.
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction, so a failure partway through rolls every row of it
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDomainMappingEntity.insert(dataList);
      // endTransaction commits only if this line was reached, which happens only after every
      // insert returned.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllDataMappingDomain(final List<DomainEntity> dataList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDomainEntity.insert(dataList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllDataMappingPackages(final List<PackageEntity> dataList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each insert method commits on its own, so inserting mappings, domains and packages takes
      // three transactions, not one.
      __insertionAdapterOfPackageEntity.insert(dataList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllRelatedRealmsPackages(final List<RelatedEntity> dataList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRelatedEntity.insert(dataList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearEntities() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in the outer finally,
    // even when the delete throws, so it can be reused.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearEntities.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearEntities.release(_stmt);
    }
  }

  @Override
  public List<DomainMapping> getAllMappingDomain(final String domain) {
    // IS instead of = lets a null domain match rows whose domain is NULL. Each matching tbl_domain
    // row yields one DomainMapping.
    final String _sql = "SELECT tbl_domain_mapping.*, tbl_domain.*  FROM  tbl_domain INNER JOIN tbl_domain_mapping ON tbl_domain_mapping.id=tbl_domain.entityID  WHERE domain IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (domain == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, domain);
    }
    // Only id and notes are read from the joined row, and the relation lists are reloaded by
    // mapping id. For example, if a.com and b.com both point at mapping 5, asking for a.com gives
    // one DomainMapping whose domain list holds both.
    return __queryDomainMappings(_statement);
  }

  @Override
  public List<DomainEntity> getSubDomains(final String domain) {
    // The scalar subquery gives one entityId for the domain, and every domain row with that
    // entityId is returned, the given domain included. For example, if a.com and b.com share
    // entityId 5, asking for a.com returns both rows.
    final String _sql = "SELECT * FROM tbl_domain WHERE entityId IS (SELECT entityId FROM tbl_domain WHERE domain IS ?) ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (domain == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, domain);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is read once here and closed at once, so it is not copied.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityId");
      final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      // The list is sized by the row count. getColumnIndexOrThrow above fails at once if a column
      // is missing.
      final List<DomainEntity> _result = new ArrayList<DomainEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DomainEntity _item;
        final int _tmpEntityId;
        _tmpEntityId = _cursor.getInt(_cursorIndexOfEntityId);
        final String _tmpDomain;
        if (_cursor.isNull(_cursorIndexOfDomain)) {
          _tmpDomain = null;
        } else {
          _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
        }
        // localId is not a constructor argument, so it is set after construction from its own
        // column.
        _item = new DomainEntity(_tmpEntityId,_tmpDomain);
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PackageEntity> getPackagesByPackageName(final String packageName) {
    final String _sql = "SELECT * FROM tbl_package WHERE name IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    return __queryPackages(_statement);
  }

  @Override
  public List<PackageEntity> getPackagesByHash(final String hash, final String packageName) {
    // IS matches NULL on both sides, so a null hash finds packages stored without a signature.
    final String _sql = "SELECT * FROM tbl_package WHERE signature IS ? AND name IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (hash == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hash);
    }
    _argIndex = 2;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    return __queryPackages(_statement);
  }

  @Override
  public List<DomainMapping> getRelatedDomainMapping(final Integer[] ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Maps realm ids to the mappings that list them as related. A mapping related to two of the
    // given ids appears twice in the result.
    _stringBuilder.append("SELECT tbl_domain_mapping.*, tbl_related_domains.*  FROM  tbl_related_domains INNER JOIN tbl_domain_mapping ON tbl_domain_mapping.id=tbl_related_domains.entityID  WHERE relatedRealm IN (");
    final int _inputSize = ids.length;
    // One placeholder is added per id. For example, ids {3, 8} build IN (?,?), bound 3 and then 8.
    // An empty array builds IN (), which matches nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __bindIds(_statement, ids);
    return __queryDomainMappings(_statement);
  }

  @Override
  public List<DomainMapping> getMappingDomainByIds(final Integer[] ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Unlike the join queries, this cursor holds only mapping columns, which is all that
    // __queryDomainMappings reads.
    _stringBuilder.append("SELECT * FROM  tbl_domain_mapping WHERE id IN(");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __bindIds(_statement, ids);
    return __queryDomainMappings(_statement);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private void __bindIds(final RoomSQLiteQuery _statement, final Integer[] ids) {
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null element is bound as NULL, which an IN test never matches.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
  }

  // Shared by both package lookups. The cursor and the statement are released in finally, even if
  // reading fails.
  private List<PackageEntity> __queryPackages(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entityId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final List<PackageEntity> _result = new ArrayList<PackageEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__readPackageEntity(_cursor, _cursorIndexOfEntityId, _cursorIndexOfName,
            _cursorIndexOfSignature, _cursorIndexOfLocalId));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * A query returning DomainMapping with @Relation fields runs in one transaction: the embedded
   * entity rows first, then one IN query per relation, keyed by the mapping id.
   */
  private List<DomainMapping> __queryDomainMappings(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Passing true allows DBUtil to copy the cursor into memory. This cursor is walked twice,
      // first for keys and then for rows.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
        // Each map is keyed by mapping id and starts with an empty list, so a mapping with no
        // related rows gets an empty list, not null.
        final LongSparseArray<ArrayList<DomainEntity>> _collectionDomains = new LongSparseArray<ArrayList<DomainEntity>>();
        final LongSparseArray<ArrayList<PackageEntity>> _collectionPackages = new LongSparseArray<ArrayList<PackageEntity>>();
        final LongSparseArray<ArrayList<RelatedEntity>> _collectionRelatedRealms = new LongSparseArray<ArrayList<RelatedEntity>>();
        // The first pass only collects keys. Duplicate ids from the join reuse the same list.
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          if (!_collectionDomains.containsKey(_tmpKey)) {
            _collectionDomains.put(_tmpKey, new ArrayList<DomainEntity>());
          }
          final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
          if (!_collectionPackages.containsKey(_tmpKey_1)) {
            _collectionPackages.put(_tmpKey_1, new ArrayList<PackageEntity>());
          }
          final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
          if (!_collectionRelatedRealms.containsKey(_tmpKey_2)) {
            _collectionRelatedRealms.put(_tmpKey_2, new ArrayList<RelatedEntity>());
          }
        }
        // Rewinds to before the first row so that the second pass starts at row 0.
        _cursor.moveToPosition(-1);
        // The relation queries run before any DomainMapping is built, so each mapping gets its
        // complete lists.
        __fetchRelationshiptblDomainAscomEvtevoAutofillRoomEntitiesDomainEntity(_collectionDomains);
        __fetchRelationshiptblPackageAscomEvtevoAutofillRoomEntitiesPackageEntity(_collectionPackages);
        __fetchRelationshiptblRelatedDomainsAscomEvtevoAutofillRoomEntitiesRelatedEntity(_collectionRelatedRealms);
        final List<DomainMapping> _result = new ArrayList<DomainMapping>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final DomainMapping _item;
          final DomainMappingEntity _tmpEntity;
          // The entity is null only when both id and notes are NULL.
          if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfNotes))) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            _tmpEntity = new DomainMappingEntity(_tmpId,_tmpNotes);
          } else {
            _tmpEntity = null;
          }
          final ArrayList<DomainEntity> _tmpDomainsCollection;
          // The same list object goes to every DomainMapping with this id, so duplicate rows from
          // a join share their lists.
          final long _tmpKey_3 = _cursor.getLong(_cursorIndexOfId);
          _tmpDomainsCollection = _collectionDomains.get(_tmpKey_3);
          final ArrayList<PackageEntity> _tmpPackagesCollection;
          final long _tmpKey_4 = _cursor.getLong(_cursorIndexOfId);
          _tmpPackagesCollection = _collectionPackages.get(_tmpKey_4);
          final ArrayList<RelatedEntity> _tmpRelatedRealmsCollection;
          final long _tmpKey_5 = _cursor.getLong(_cursorIndexOfId);
          _tmpRelatedRealmsCollection = _collectionRelatedRealms.get(_tmpKey_5);
          _item = new DomainMapping();
          _item.setEntity(_tmpEntity);
          _item.setDomains(_tmpDomainsCollection);
          _item.setPackages(_tmpPackagesCollection);
          _item.setRelatedRealms(_tmpRelatedRealmsCollection);
          _result.add(_item);
        }
        // Success is marked only after the whole result is built. The read transaction keeps the
        // mapping rows and their relation rows consistent with each other.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Reads one package row using column indexes the caller supplies, so it serves both the
  // named-column queries and the fixed-order relation query.
  private static PackageEntity __readPackageEntity(final Cursor _cursor, final int _cursorIndexOfEntityId,
      final int _cursorIndexOfName, final int _cursorIndexOfSignature, final int _cursorIndexOfLocalId) {
    final PackageEntity _item;
    final int _tmpEntityId;
    _tmpEntityId = _cursor.getInt(_cursorIndexOfEntityId);
    final String _tmpName;
    if (_cursor.isNull(_cursorIndexOfName)) {
      _tmpName = null;
    } else {
      _tmpName = _cursor.getString(_cursorIndexOfName);
    }
    final String _tmpSignature;
    if (_cursor.isNull(_cursorIndexOfSignature)) {
      _tmpSignature = null;
    } else {
      _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
    }
    _item = new PackageEntity(_tmpEntityId,_tmpName,_tmpSignature);
    final int _tmpLocalId;
    _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
    _item.setLocalId(_tmpLocalId);
    return _item;
  }

  // Builds SELECT columns FROM table WHERE entityId IN (...) with one bound parameter per map key,
  // in key order. For example, keys 2 and 9 give IN (?,?), bound 2 and then 9. The caller reads
  // the cursor and closes it.
  private Cursor __queryRelation(final String _columns, final String _table,
      final LongSparseArray<?> _map) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ").append(_columns).append(" FROM `").append(_table).append("` WHERE `entityId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    return DBUtil.query(__db, _stmt, false, null);
  }

  // Fills each mapping id's domain list from tbl_domain. It is called only from
  // __queryDomainMappings, inside that method's transaction.
  private void __fetchRelationshiptblDomainAscomEvtevoAutofillRoomEntitiesDomainEntity(
      @NonNull final LongSparseArray<ArrayList<DomainEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Above Room's bind-parameter cap, RelationUtil splits the map into chunks and calls this
    // method again for each one, so every query stays under the limit.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshiptblDomainAscomEvtevoAutofillRoomEntitiesDomainEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final Cursor _cursor = __queryRelation("`entityId`,`domain`,`localId`", "tbl_domain", _map);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "entityId");
      // Rows without an entityId column cannot be matched to keys, so nothing is added.
      if (_itemKeyIndex == -1) {
        return;
      }
      // These fixed indexes follow the column order passed to __queryRelation.
      final int _cursorIndexOfEntityId = 0;
      final int _cursorIndexOfDomain = 1;
      final int _cursorIndexOfLocalId = 2;
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<DomainEntity> _tmpRelation = _map.get(_tmpKey);
        // Only rows whose entityId is a key are added, each to that key's list.
        if (_tmpRelation != null) {
          final DomainEntity _item_1;
          final int _tmpEntityId;
          _tmpEntityId = _cursor.getInt(_cursorIndexOfEntityId);
          final String _tmpDomain;
          if (_cursor.isNull(_cursorIndexOfDomain)) {
            _tmpDomain = null;
          } else {
            _tmpDomain = _cursor.getString(_cursorIndexOfDomain);
          }
          _item_1 = new DomainEntity(_tmpEntityId,_tmpDomain);
          final int _tmpLocalId;
          _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
          _item_1.setLocalId(_tmpLocalId);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The cursor is closed even on the early return above.
      _cursor.close();
    }
  }

  private void __fetchRelationshiptblPackageAscomEvtevoAutofillRoomEntitiesPackageEntity(
      @NonNull final LongSparseArray<ArrayList<PackageEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshiptblPackageAscomEvtevoAutofillRoomEntitiesPackageEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final Cursor _cursor = __queryRelation("`entityId`,`name`,`signature`,`localId`", "tbl_package", _map);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "entityId");
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<PackageEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          // Indexes 0 to 3 match the entityId, name, signature and localId order passed to
          // __queryRelation.
          _tmpRelation.add(__readPackageEntity(_cursor, 0, 1, 2, 3));
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Fills each mapping id's related-realm list from tbl_related_domains, with the same chunking
  // and matching as the domain and package lookups.
  private void __fetchRelationshiptblRelatedDomainsAscomEvtevoAutofillRoomEntitiesRelatedEntity(
      @NonNull final LongSparseArray<ArrayList<RelatedEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshiptblRelatedDomainsAscomEvtevoAutofillRoomEntitiesRelatedEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final Cursor _cursor = __queryRelation("`entityId`,`relatedRealm`,`localId`", "tbl_related_domains", _map);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "entityId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfEntityId = 0;
      final int _cursorIndexOfRelatedRealm = 1;
      final int _cursorIndexOfLocalId = 2;
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<RelatedEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final RelatedEntity _item_1;
          final int _tmpEntityId;
          _tmpEntityId = _cursor.getInt(_cursorIndexOfEntityId);
          final int _tmpRelatedRealm;
          // relatedRealm is read as an int, matching the integers that getRelatedDomainMapping
          // binds.
          _tmpRelatedRealm = _cursor.getInt(_cursorIndexOfRelatedRealm);
          _item_1 = new RelatedEntity(_tmpEntityId,_tmpRelatedRealm);
          final int _tmpLocalId;
          _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
          _item_1.setLocalId(_tmpLocalId);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
