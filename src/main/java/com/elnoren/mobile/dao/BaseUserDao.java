package com.elnoren.mobile.dao;

import android.content.Context;

import com.elnoren.mobile.db.BaseDao;
import com.elnoren.mobile.db.DatabaseConfig;
import com.elnoren.mobile.db.DatabaseManager;
import com.elnoren.mobile.db.SubDatabase;

/**
 * Base of the DAOs on the conversation database (DatabaseConfig.conversationDbName with its
 * conversationTables), whose rows belong to users.
 */
public class BaseUserDao extends BaseDao {

    private static DatabaseManager conversationDb;

    protected BaseUserDao(Context context) {
        super(conversationDatabase(context));
    }

    private static synchronized DatabaseManager conversationDatabase(Context context) {
        if (conversationDb == null) {
            conversationDb = new SubDatabase(context, DatabaseConfig.conversationDbName,
                    DatabaseConfig.conversationTables);
        }
        return conversationDb;
    }
}
