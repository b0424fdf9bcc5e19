/*
 * Concrete Room database for a version 1 schema of four tables: a parent tbl_domain_mapping and
 * three child tables (domains, packages, related domains), each linked to it through entityId with
 * cascading delete. createOpenHelper gives Room a delegate whose hooks are called in turn:
 * createAllTables on first creation, onValidateSchema to compare the live schema with the expected
 * one, and onOpen on every open, which turns on foreign keys and starts the invalidation tracker.
 * createInvalidationTracker watches the same four tables, and clearAllTables empties them in one
 * transaction. domainMappingDao lazily builds the single DAO instance, which is shared by all
 * callers.
 */
package com.evtevo.autofill.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.evtevo.autofill.room.doa.DomainMappingDao;
import com.evtevo.autofill.room.doa.DomainMappingDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class PWMRoomDatabase_Impl extends PWMRoomDatabase {
  /**
   * Volatile so the double-checked locking in domainMappingDao publishes a fully constructed DAO
   * to other threads.
   */
  private volatile DomainMappingDao _domainMappingDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1; the two hash strings passed after the delegate are
    // the identity hashes RoomOpenHelper checks against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // The primary key id is not autoincrement, so callers supply it; notes is the only
        // nullable column in the schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_domain_mapping` (`id` INTEGER NOT NULL, `notes` TEXT, PRIMARY KEY(`id`))");
        // Must stay in step with the index expected in onValidateSchema; dropping either side
        // makes validation fail.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tbl_domain_mapping_id` ON `tbl_domain_mapping` (`id`)");
        // Child rows point at tbl_domain_mapping.id; ON DELETE CASCADE removes them with their
        // parent, but only because onOpen enables foreign keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_domain` (`entityId` INTEGER NOT NULL, `domain` TEXT NOT NULL, `localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`entityId`) REFERENCES `tbl_domain_mapping`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tbl_domain_localId` ON `tbl_domain` (`localId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tbl_domain_entityId` ON `tbl_domain` (`entityId`)");
        // Package rows hold a non-null name and signature and cascade with their parent like
        // tbl_domain.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_package` (`entityId` INTEGER NOT NULL, `name` TEXT NOT NULL, `signature` TEXT NOT NULL, `localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`entityId`) REFERENCES `tbl_domain_mapping`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tbl_package_localId` ON `tbl_package` (`localId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tbl_package_entityId` ON `tbl_package` (`entityId`)");
        // relatedRealm is a non-null integer stored per parent, with the same cascade rule.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_related_domains` (`entityId` INTEGER NOT NULL, `relatedRealm` INTEGER NOT NULL, `localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`entityId`) REFERENCES `tbl_domain_mapping`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tbl_related_domains_localId` ON `tbl_related_domains` (`localId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_tbl_related_domains_entityId` ON `tbl_related_domains` (`entityId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash in a fixed row; it must equal the first hash passed to
        // RoomOpenHelper, or the existing file is treated as a different schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a7419141845ab923909d01fd8ac9a61f')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tbl_domain_mapping`");
        _db.execSQL("DROP TABLE IF EXISTS `tbl_domain`");
        _db.execSQL("DROP TABLE IF EXISTS `tbl_package`");
        _db.execSQL("DROP TABLE IF EXISTS `tbl_related_domains`");
        // mCallbacks is null when no callbacks were registered, so every hook guards the loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        // Assigned before the tracker starts and before the callbacks run, so both see an open
        // database.
        mDatabase = _db;
        // SQLite leaves foreign key enforcement off on each new connection, so without this line
        // on every open the CASCADE deletes never fire.
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before a migration changes tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTblDomainMapping = new HashMap<String, TableInfo.Column>(2);
        // Column arguments are name, type, notNull and primary key position: 1 marks id as the
        // first key column, while 0 on notes means it is not in the key.
        _columnsTblDomainMapping.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblDomainMapping.put("notes", new TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblDomainMapping = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblDomainMapping = new HashSet<TableInfo.Index>(1);
        _indicesTblDomainMapping.add(new TableInfo.Index("index_tbl_domain_mapping_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoTblDomainMapping = new TableInfo("tbl_domain_mapping", _columnsTblDomainMapping, _foreignKeysTblDomainMapping, _indicesTblDomainMapping);
        final TableInfo _existingTblDomainMapping = TableInfo.read(_db, "tbl_domain_mapping");
        if (! _infoTblDomainMapping.equals(_existingTblDomainMapping)) {
          return new RoomOpenHelper.ValidationResult(false, "tbl_domain_mapping(com.evtevo.autofill.room.entities.DomainMappingEntity).\n"
                  + " Expected:\n" + _infoTblDomainMapping + "\n"
                  + " Found:\n" + _existingTblDomainMapping);
        }
        final HashMap<String, TableInfo.Column> _columnsTblDomain = new HashMap<String, TableInfo.Column>(3);
        _columnsTblDomain.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblDomain.put("domain", new TableInfo.Column("domain", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblDomain.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblDomain = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are the referenced table, the on-delete action CASCADE, the on-update action
        // NO ACTION, the local column and the referenced column, mirroring the DDL in
        // createAllTables.
        _foreignKeysTblDomain.add(new TableInfo.ForeignKey("tbl_domain_mapping", "CASCADE", "NO ACTION", Arrays.asList("entityId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTblDomain = new HashSet<TableInfo.Index>(2);
        _indicesTblDomain.add(new TableInfo.Index("index_tbl_domain_localId", true, Arrays.asList("localId"), Arrays.asList("ASC")));
        // The second index is non-unique (false) because many domain rows may share one entityId.
        _indicesTblDomain.add(new TableInfo.Index("index_tbl_domain_entityId", false, Arrays.asList("entityId"), Arrays.asList("ASC")));
        final TableInfo _infoTblDomain = new TableInfo("tbl_domain", _columnsTblDomain, _foreignKeysTblDomain, _indicesTblDomain);
        final TableInfo _existingTblDomain = TableInfo.read(_db, "tbl_domain");
        if (! _infoTblDomain.equals(_existingTblDomain)) {
          return new RoomOpenHelper.ValidationResult(false, "tbl_domain(com.evtevo.autofill.room.entities.DomainEntity).\n"
                  + " Expected:\n" + _infoTblDomain + "\n"
                  + " Found:\n" + _existingTblDomain);
        }
        // Same pattern for the package table: four columns, with localId as the only key column.
        final HashMap<String, TableInfo.Column> _columnsTblPackage = new HashMap<String, TableInfo.Column>(4);
        _columnsTblPackage.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblPackage.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblPackage.put("signature", new TableInfo.Column("signature", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblPackage.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblPackage = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTblPackage.add(new TableInfo.ForeignKey("tbl_domain_mapping", "CASCADE", "NO ACTION", Arrays.asList("entityId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTblPackage = new HashSet<TableInfo.Index>(2);
        _indicesTblPackage.add(new TableInfo.Index("index_tbl_package_localId", true, Arrays.asList("localId"), Arrays.asList("ASC")));
        _indicesTblPackage.add(new TableInfo.Index("index_tbl_package_entityId", false, Arrays.asList("entityId"), Arrays.asList("ASC")));
        final TableInfo _infoTblPackage = new TableInfo("tbl_package", _columnsTblPackage, _foreignKeysTblPackage, _indicesTblPackage);
        final TableInfo _existingTblPackage = TableInfo.read(_db, "tbl_package");
        if (! _infoTblPackage.equals(_existingTblPackage)) {
          return new RoomOpenHelper.ValidationResult(false, "tbl_package(com.evtevo.autofill.room.entities.PackageEntity).\n"
                  + " Expected:\n" + _infoTblPackage + "\n"
                  + " Found:\n" + _existingTblPackage);
        }
        // Same pattern for the related-domains table.
        final HashMap<String, TableInfo.Column> _columnsTblRelatedDomains = new HashMap<String, TableInfo.Column>(3);
        _columnsTblRelatedDomains.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblRelatedDomains.put("relatedRealm", new TableInfo.Column("relatedRealm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblRelatedDomains.put("localId", new TableInfo.Column("localId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblRelatedDomains = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysTblRelatedDomains.add(new TableInfo.ForeignKey("tbl_domain_mapping", "CASCADE", "NO ACTION", Arrays.asList("entityId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTblRelatedDomains = new HashSet<TableInfo.Index>(2);
        _indicesTblRelatedDomains.add(new TableInfo.Index("index_tbl_related_domains_localId", true, Arrays.asList("localId"), Arrays.asList("ASC")));
        _indicesTblRelatedDomains.add(new TableInfo.Index("index_tbl_related_domains_entityId", false, Arrays.asList("entityId"), Arrays.asList("ASC")));
        final TableInfo _infoTblRelatedDomains = new TableInfo("tbl_related_domains", _columnsTblRelatedDomains, _foreignKeysTblRelatedDomains, _indicesTblRelatedDomains);
        final TableInfo _existingTblRelatedDomains = TableInfo.read(_db, "tbl_related_domains");
        if (! _infoTblRelatedDomains.equals(_existingTblRelatedDomains)) {
          return new RoomOpenHelper.ValidationResult(false, "tbl_related_domains(com.evtevo.autofill.room.entities.RelatedEntity).\n"
                  + " Expected:\n" + _infoTblRelatedDomains + "\n"
                  + " Found:\n" + _existingTblRelatedDomains);
        }
        // Reached only when all four tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a7419141845ab923909d01fd8ac9a61f", "b90e76904eaa9f6cf8f30e059e255e9b");
    // Wires the database name and the callback into the helper configuration; a null name gives an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory only builds the helper; the file is opened and the callbacks run on the first
    // database access.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are keyed by these names, which must match the created tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tbl_domain_mapping","tbl_domain","tbl_package","tbl_related_domains");
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread because it does blocking I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Defers foreign key checks to commit so the delete order cannot fail mid-transaction.
      // Deleting the parent rows already cascades to the children, and the later deletes clear any
      // rows left over.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `tbl_domain_mapping`");
      _db.execSQL("DELETE FROM `tbl_domain`");
      _db.execSQL("DELETE FROM `tbl_package`");
      _db.execSQL("DELETE FROM `tbl_related_domains`");
      super.setTransactionSuccessful();
    } finally {
      // Rolls back unless setTransactionSuccessful was reached.
      super.endTransaction();
      // A WAL checkpoint moves logged pages into the main file so VACUUM can reclaim space; VACUUM
      // cannot run inside a transaction, so it is skipped when a caller's transaction is still
      // open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO to the converter classes it needs, so Room can check that the builder supplied
    // them.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DomainMappingDao.class, DomainMappingDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Returns an empty list, so upgrades rely on migrations supplied through the builder.
    return new ArrayList<Migration>();
  }

  @Override
  public DomainMappingDao domainMappingDao() {
    // Fast path without locking once the DAO exists; the synchronized re-check ensures only one
    // DomainMappingDao_Impl is ever created.
    if (_domainMappingDao != null) {
      return _domainMappingDao;
    } else {
      synchronized(this) {
        if(_domainMappingDao == null) {
          _domainMappingDao = new DomainMappingDao_Impl(this);
        }
        return _domainMappingDao;
      }
    }
  }
}
