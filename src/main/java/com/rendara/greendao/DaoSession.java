/*
 * greenDAO session holding the DAOs for four entity tables over one SQLiteDatabase. The
 * constructor copies each DAO's config from the shared map, gives the copy an identity scope of
 * the requested type, builds the DAO on it and registers it under its entity class so the base
 * session can route entity-typed calls. clear() empties those identity scopes only; database rows
 * are untouched.
 */
package com.rendara.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig relativeTableDaoConfig;
    private final DaoConfig userTableDaoConfig;
    private final DaoConfig helpMenuTableDaoConfig;
    private final DaoConfig wiFiInfoTableDaoConfig;

    private final RelativeTableDao relativeTableDao;
    private final UserTableDao userTableDao;
    private final HelpMenuTableDao helpMenuTableDao;
    private final WiFiInfoTableDao wiFiInfoTableDao;

    /**
     * The map must hold an entry for each of the four DAO classes; a missing one makes get return
     * null and clone throw NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope private to this session and leaves the map's shared
        // config unchanged for other sessions.
        relativeTableDaoConfig = daoConfigMap.get(RelativeTableDao.class).clone();
        relativeTableDaoConfig.initIdentityScope(type);

        userTableDaoConfig = daoConfigMap.get(UserTableDao.class).clone();
        userTableDaoConfig.initIdentityScope(type);

        helpMenuTableDaoConfig = daoConfigMap.get(HelpMenuTableDao.class).clone();
        helpMenuTableDaoConfig.initIdentityScope(type);

        wiFiInfoTableDaoConfig = daoConfigMap.get(WiFiInfoTableDao.class).clone();
        wiFiInfoTableDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope, since each DAO is
        // constructed with its config.
        relativeTableDao = new RelativeTableDao(relativeTableDaoConfig, this);
        userTableDao = new UserTableDao(userTableDaoConfig, this);
        helpMenuTableDao = new HelpMenuTableDao(helpMenuTableDaoConfig, this);
        wiFiInfoTableDao = new WiFiInfoTableDao(wiFiInfoTableDaoConfig, this);

        registerDao(RelativeTable.class, relativeTableDao);
        registerDao(UserTable.class, userTableDao);
        registerDao(HelpMenuTable.class, helpMenuTableDao);
        registerDao(WiFiInfoTable.class, wiFiInfoTableDao);
    }

    /**
     * Dropping cached entities means later loads read rows from the database again instead of
     * returning previously loaded objects.
     */
    public void clear() {
        relativeTableDaoConfig.getIdentityScope().clear();
        userTableDaoConfig.getIdentityScope().clear();
        helpMenuTableDaoConfig.getIdentityScope().clear();
        wiFiInfoTableDaoConfig.getIdentityScope().clear();
    }

    public RelativeTableDao getRelativeTableDao() {
        return relativeTableDao;
    }

    public UserTableDao getUserTableDao() {
        return userTableDao;
    }

    public HelpMenuTableDao getHelpMenuTableDao() {
        return helpMenuTableDao;
    }

    public WiFiInfoTableDao getWiFiInfoTableDao() {
        return wiFiInfoTableDao;
    }

}
