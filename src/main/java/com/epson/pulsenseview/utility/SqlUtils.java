/*
 * Selects or deletes one row by its _id column, with the table name derived from the entity class
 * name.
 */
package com.epson.pulsenseview.utility;

import com.epson.pulsenseview.model.sqlite.Database;

import java.util.List;
import java.util.Locale;

public final class SqlUtils
{
	private SqlUtils()
	{
	}

	public static  <T> T selectByPK(Class<T> klass, Database database, int id)
	{
		// Example: UserProfileEntity loses its first "Entity" match, giving UserProfile, then
		// becomes user_profile; %S in the format upper-cases it to USER_PROFILE.
		String tableName = StrUtils.camelToSnake(StrUtils.slice(klass.getSimpleName(), "Entity"));

		String query = String.format(Locale.JAPANESE, "SELECT * FROM %S WHERE _id = %d LIMIT 1", tableName, id);
		List<T> entityList = database.query(klass, query);

		// LIMIT 1 yields at most one entity; null when no row has that id.
		if (entityList.size() > 0)
		{
			return entityList.get(0);
		}
		else
		{
			return null;
		}
	}

	public static  <T> void deleteByPK(Class<T> klass, Database database, int id)
	{
		String tableName = StrUtils.camelToSnake(StrUtils.slice(klass.getSimpleName(), "Entity"));

		String query = String.format(Locale.JAPANESE, "DELETE FROM %S WHERE _id = %d", tableName, id);
		database.execute(query);
	}
}
