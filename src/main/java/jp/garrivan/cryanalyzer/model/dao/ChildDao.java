/*
 * Reads and writes ChildEntity rows holding country, language, gender and birthday. Every method
 * opens the default Realm instance and closes it in finally. Writes happen inside
 * executeTransaction, with the body written as an anonymous Realm.Transaction. Reads hand back
 * copies detached with copyFromRealm. getNextId supplies ids during inserts, and updateByParameter
 * first loads a detached copy with selectById, then writes it back.
 */
package jp.garrivan.cryanalyzer.model.dao;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;

import jp.garrivan.cryanalyzer.model.entity.ChildEntity;

/*
    DAO
 */
public final class ChildDao
{
    /**
     * The next id is the largest stored id plus one, or 1 on an empty table, so stored ids 3 and 7
     * give 8. Gaps below the largest id are never filled, but deleting the row that holds the
     * largest id lets that id be handed out again.
     */
    private static Integer getNextId(final Realm realm)
    {
        final Number id = realm.where(ChildEntity.class).max("id");
        if (id != null)
        {
            return id.intValue() + 1;
        }
        return 1;
    }


    // CREATE
    public static ChildEntity insert(final ChildEntity childEntity)
    {
        // Fills in the id and both timestamps on the caller's object before copying it into the
        // Realm. It returns that same unmanaged object, so the caller sees the assigned id.
        Realm realm = Realm.getDefaultInstance();
        try
        {
            realm.executeTransaction
            (
                new Realm.Transaction()
                {
                    @Override
                    public void execute(Realm transaction)
                    {
                        Date now = new Date();

                        childEntity.setId(ChildDao.getNextId(transaction));
                        childEntity.setCreatedAt(now);
                        childEntity.setUpdatedAt(now);
                        
                        transaction.copyToRealm(childEntity);
                    }
                }
            );
        }
        finally
        {
            realm.close();
        }
        return childEntity;
    }
    public static ChildEntity insertByParameter(final String country, final String language, final Integer gender, final String birthday)
    {
        // A single-slot array carries the entity out of the anonymous Transaction, which can only
        // capture final locals.
        final ChildEntity[] result = new ChildEntity[1];
        Realm realm = Realm.getDefaultInstance();
        try
        {
            realm.executeTransaction
            (
                new Realm.Transaction()
                {
                    @Override
                    public void execute(Realm transaction)
                    {
                        Date now = new Date();

                        // createObject needs the primary key at creation time, so the id is
                        // computed before any field is set.
                        result[0] = transaction.createObject(ChildEntity.class, ChildDao.getNextId(transaction));
                        result[0].setCountry(country);
                        result[0].setLanguage(language);
                        result[0].setGender(gender);
                        result[0].setBirthday(birthday);
                        result[0].setCreatedAt(now);
                        result[0].setUpdatedAt(now);
                        
                        // The detached copy replaces the managed reference, so the result is still
                        // usable once the instance is closed.
                        result[0] = transaction.copyFromRealm(transaction.copyToRealm(result[0]));
                    }
                }
            );
        }
        finally
        {
            realm.close();
        }
        return result[0];
    }


    // READ
    public static ChildEntity[] selectAllOrderById()
    {
        final ArrayList<ChildEntity> childEntityArrayList = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try
        {
            realm.executeTransaction
            (
                new Realm.Transaction()
                {
                    @Override
                    public void execute(Realm transaction)
                    {
                        // Sorted ascending by id; an empty table yields a zero-length array.
                        childEntityArrayList.addAll(transaction.copyFromRealm(transaction.where(ChildEntity.class).findAll().sort("id")));
                    }
                }
            );
        }
        finally
        {
            realm.close();
        }
        return childEntityArrayList.toArray(new ChildEntity[0]);
    }
    /**
     * Looks up by id inside a transaction and returns a detached copy, or null when nothing
     * matches.
     */
    public static ChildEntity selectById(final Integer id)
    {
        final ChildEntity[] result = new ChildEntity[1];
        Realm realm = Realm.getDefaultInstance();
        try
        {
            realm.executeTransaction
            (
                new Realm.Transaction()
                {
                    @Override
                    public void execute(Realm transaction)
                    {
                        ChildEntity childEntity = transaction.where(ChildEntity.class).equalTo("id", id).findFirst();
                        if (childEntity != null)
                        {
                            result[0] = transaction.copyFromRealm(childEntity);
                        }
                    }
                }
            );
        }
        finally
        {
            realm.close();
        }
        return result[0];
    }


    // UPDATE
    public static ChildEntity update(final ChildEntity childEntity)
    {
        // copyToRealmOrUpdate replaces the row whose id matches, or inserts the object if no row
        // has that id. The caller's createdAt is written as given, while updatedAt is reset to
        // now.
        Realm realm = Realm.getDefaultInstance();
        try
        {
            realm.executeTransaction
            (
                new Realm.Transaction()
                {
                    @Override
                    public void execute(Realm transaction)
                    {
                        Date now = new Date();

                        childEntity.setUpdatedAt(now);
                        
                        transaction.copyToRealmOrUpdate(childEntity);
                    }
                }
            );
        }
        finally
        {
            realm.close();
        }
        return childEntity;
    }
    public static ChildEntity updateByParameter(final Integer id, final String country, final String language, final Integer gender, final String birthday)
    {
        // Reading first means an unknown id returns null without opening a write transaction.
        final ChildEntity childEntity = ChildDao.selectById(id);
        if (childEntity != null)
        {
            Realm realm = Realm.getDefaultInstance();
            try
            {
                realm.executeTransaction
                (
                    new Realm.Transaction()
                    {
                        @Override
                        public void execute(Realm transaction)
                        {
                            Date now = new Date();

                            // Changes go to the detached copy and reach the stored row only
                            // through copyToRealmOrUpdate below.
                            childEntity.setCountry(country);
                            childEntity.setLanguage(language);
                            childEntity.setGender(gender);
                            childEntity.setBirthday(birthday);
                            childEntity.setUpdatedAt(now);

                            transaction.copyToRealmOrUpdate(childEntity);
                        }
                    }
                );
            }
            finally
            {
                realm.close();
            }
        }
        return childEntity;
    }


    // DELETE
    public static void deleteAll()
    {
        // Clears the whole ChildEntity table; AnalyzeEntity rows that hold a child's id in idChild
        // are not touched.
        Realm realm = Realm.getDefaultInstance();
        try
        {
            realm.executeTransaction
            (
                new Realm.Transaction()
                {
                    @Override
                    public void execute(Realm transaction)
                    {
                        transaction.delete(ChildEntity.class);
                    }
                }
            );
        }
        finally
        {
            realm.close();
        }
    }
    /**
     * Removes the matching row if present and does nothing for an id that does not exist.
     */
    public static void deleteById(final Integer id)
    {
        Realm realm = Realm.getDefaultInstance();
        try
        {
            realm.executeTransaction
            (
                new Realm.Transaction()
                {
                    @Override
                    public void execute(Realm transaction)
                    {
                        final ChildEntity childEntity = transaction.where(ChildEntity.class).equalTo("id", id).findFirst();
                        if (childEntity != null)
                        {
                            childEntity.deleteFromRealm();
                        }
                    }
                }
            );
        }
        finally
        {
            realm.close();
        }
    }
}
