/*
 * Reads and writes AnalyzeEntity rows in the default Realm through static methods. Each method
 * opens its own Realm instance and closes it in a finally block, so nothing stays open between
 * calls. Writes run inside executeTransaction, where getNextId picks the new id and both
 * timestamps are set from the current time. Reads return copies detached with copyFromRealm, so
 * the returned objects can still be used after the instance is closed. updateByParameter builds on
 * selectById: it reads a detached copy first, then writes the changed copy back in a second
 * transaction.
 */
package jp.garrivan.cryanalyzer.model.dao;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;

import jp.garrivan.cryanalyzer.model.attribute.Feeling;
import jp.garrivan.cryanalyzer.model.entity.AnalyzeEntity;
import jp.garrivan.cryanalyzer.utility.time.Time;

/*
    DAO
 */
public final class AnalyzeDao
{
    /**
     * Returns the highest stored id plus one, or 1 when there are no rows, so stored ids 1, 2 and
     * 5 give 6. Callers run it inside their write transaction, so the max is read in the same
     * transaction as the insert that uses it.
     */
    private static Integer getNextId(final Realm realm)
    {
        final Number id = realm.where(AnalyzeEntity.class).max("id");
        if (id != null)
        {
            return id.intValue() + 1;
        }
        return 1;
    }


    // CREATE
    public static AnalyzeEntity insert(final AnalyzeEntity analyzeEntity)
    {
        // Assigns the new id and sets both timestamps on the caller's object, then copies it into
        // the Realm. The returned object is the caller's own unmanaged instance with those fields
        // filled in, not the stored row.
        Realm realm = Realm.getDefaultInstance();
        try
        {
            realm.executeTransaction
            (
                (Realm transaction) ->
                {
                    Date now = new Date();

                    analyzeEntity.setId(AnalyzeDao.getNextId(transaction));
                    analyzeEntity.setCreatedAt(now);
                    analyzeEntity.setUpdatedAt(now);
                    
                    transaction.copyToRealm(analyzeEntity);
                }
            );
        }
        finally
        {
            realm.close();
        }
        return analyzeEntity;
    }
    /**
     * Stores a new row whose feeling is the code of Feeling.None, for callers that have no feeling
     * yet.
     */
    public static AnalyzeEntity insertByParameter(final Integer idChild, final Long voiceId)
    {
        return AnalyzeDao.insertByParameter(idChild, voiceId, Feeling.None.getCode());
    }
    public static AnalyzeEntity insertByParameter(final Integer idChild, final Long voiceId, final Integer feelingId)
    {
        // A one-element array lets the transaction lambda hand its result out, since a lambda can
        // only capture effectively final locals.
        final AnalyzeEntity[] analyzeEntities = new AnalyzeEntity[1];
        Realm realm = Realm.getDefaultInstance();
        try
        {
            realm.executeTransaction
            (
                (Realm transaction) ->
                {
                    Date now = new Date();

                    // createObject makes a managed row already keyed by the next id, so the
                    // setters below write straight into the Realm.
                    analyzeEntities[0] = transaction.createObject(AnalyzeEntity.class, AnalyzeDao.getNextId(transaction));
                    analyzeEntities[0].setIdChild(idChild);
                    analyzeEntities[0].setVoiceId(voiceId);
                    analyzeEntities[0].setFeelingId(feelingId);
                    analyzeEntities[0].setCreatedAt(now);
                    analyzeEntities[0].setUpdatedAt(now);
                    
                    // copyFromRealm detaches the row so the returned entity stays readable after
                    // the instance is closed below.
                    analyzeEntities[0] = transaction.copyFromRealm(transaction.copyToRealm(analyzeEntities[0]));
                }
            );
        }
        finally
        {
            realm.close();
        }
        return analyzeEntities[0];
    }


    // READ
    public static AnalyzeEntity[] selectAllOrderById()
    {
        final ArrayList<AnalyzeEntity> analyzeEntityList = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try
        {
            realm.executeTransaction
            (
                (Realm transaction) ->
                {
                    // Sorts ascending by id and detaches every row; with no rows the result is an
                    // empty array.
                    analyzeEntityList.addAll(transaction.copyFromRealm(transaction.where(AnalyzeEntity.class).findAll().sort("id")));
                }
            );
        }
        finally
        {
            realm.close();
        }
        return analyzeEntityList.toArray(new AnalyzeEntity[0]);
    }
    /**
     * Returns a detached copy of the row with the given id, or null when none matches.
     */
    public static AnalyzeEntity selectById(final Integer id)
    {
        final AnalyzeEntity[] result = new AnalyzeEntity[1];
        Realm realm = Realm.getDefaultInstance();
        try
        {
            realm.executeTransaction
            (
                (Realm transaction) ->
                {
                    AnalyzeEntity analyzeEntity = transaction.where(AnalyzeEntity.class).equalTo("id", id).findFirst();
                    if (analyzeEntity != null)
                    {
                        result[0] = transaction.copyFromRealm(analyzeEntity);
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
    /**
     * Returns detached copies of one child's rows, newest createdAt first, or an empty array when
     * the child has none.
     */
    public static AnalyzeEntity[] selectByChild(final Integer idChild)
    {
        final ArrayList<AnalyzeEntity> analyzeEntityList = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try
        {
            realm.executeTransaction
            (
                (Realm transaction) ->
                {
                    analyzeEntityList.addAll(transaction.copyFromRealm(transaction.where(AnalyzeEntity.class).equalTo("idChild", idChild).findAll().sort("createdAt", Sort.DESCENDING)));
                }
            );
        }
        finally
        {
            realm.close();
        }
        return analyzeEntityList.toArray(new AnalyzeEntity[0]);
    }
    /**
     * Returns a detached copy of the first row with the given voice id, or null when there is
     * none. If several rows share that voice id, only one of them is returned.
     */
    public static AnalyzeEntity selectByVoiceId(final Long voiceId)
    {
        final AnalyzeEntity[] result = new AnalyzeEntity[1];
        Realm realm = Realm.getDefaultInstance();
        try
        {
            realm.executeTransaction
            (
                (Realm transaction) ->
                {
                    AnalyzeEntity analyzeEntity = transaction.where(AnalyzeEntity.class).equalTo("voiceId", voiceId).findFirst();
                    if (analyzeEntity != null)
                    {
                        result[0] = transaction.copyFromRealm(analyzeEntity);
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
    public static Long countByChildAndDate(final Integer idChild, final Date date)
    {
        // Count entries created from the start of the given day up to the start of the next day
        Time time = new Time(date);
        // The range is half-open, so a row created exactly at endTime is not counted here and
        // belongs to the next day instead; consecutive days therefore never count the same row
        // twice.
        Time startTime = new Time(Integer.valueOf(time.getYear()), Integer.valueOf(time.getMonth()), Integer.valueOf(time.getDay()));
        Time endTime = new Time(Integer.valueOf(time.getYear()), Integer.valueOf(time.getMonth()), Integer.valueOf(time.getDay() + 1));

        Realm realm = Realm.getDefaultInstance();
        try
        {
            // Counts directly without a transaction. The count is computed before the finally
            // block closes the instance.
            return realm.where(AnalyzeEntity.class).equalTo("idChild", idChild).greaterThanOrEqualTo("createdAt", new Date(startTime.getTimeInMillis())).lessThan("createdAt", new Date(endTime.getTimeInMillis())).count();
        }
        finally
        {
            realm.close();
        }
    }


    // UPDATE
    public static AnalyzeEntity update(final AnalyzeEntity analyzeEntity)
    {
        // Writes the caller's object over the row with the same id, or inserts it if no such row
        // exists. Only updatedAt is changed here, so createdAt keeps whatever value the passed
        // object carries.
        Realm realm = Realm.getDefaultInstance();
        try
        {
            realm.executeTransaction
            (
                (Realm transaction) ->
                {
                    Date now = new Date();

                    analyzeEntity.setUpdatedAt(now);
                    
                    transaction.copyToRealmOrUpdate(analyzeEntity);
                }
            );
        }
        finally
        {
            realm.close();
        }
        return analyzeEntity;
    }
    public static AnalyzeEntity updateByParameter(final Integer id, final Integer idChild, final Long voiceId, final Integer feelingId)
    {
        // Loads a detached copy first; when the id does not exist, nothing is written and null is
        // returned.
        AnalyzeEntity analyzeEntity = AnalyzeDao.selectById(id);
        if (analyzeEntity != null)
        {
            Realm realm = Realm.getDefaultInstance();
            try
            {
                realm.executeTransaction
                (
                    (Realm transaction) ->
                    {
                        Date now = new Date();

                        // The fields are set on the detached copy, so nothing reaches the Realm
                        // until copyToRealmOrUpdate writes the whole object back by its id.
                        analyzeEntity.setIdChild(idChild);
                        analyzeEntity.setVoiceId(voiceId);
                        analyzeEntity.setFeelingId(feelingId);
                        analyzeEntity.setUpdatedAt(now);
                        
                        transaction.copyToRealmOrUpdate(analyzeEntity);
                    }
                );
            }
            finally
            {
                realm.close();
            }
        }
        return analyzeEntity;
    }


    // DELETE
    public static void deleteAll()
    {
        // Removes every AnalyzeEntity row in one transaction; PredictionEntity rows that hold
        // those ids in idAnalyze are not touched.
        Realm realm = Realm.getDefaultInstance();
        try
        {
            realm.executeTransaction
            (
                (Realm transaction) ->
                {
                    transaction.delete(AnalyzeEntity.class);
                }
            );
        }
        finally
        {
            realm.close();
        }
    }
    /**
     * Deletes the row with the given id if it exists; an unknown id is a no-op.
     */
    public static void deleteById(final Integer id)
    {
        Realm realm = Realm.getDefaultInstance();
        try
        {
            realm.executeTransaction
            (
                (Realm transaction) ->
                {
                    AnalyzeEntity analyzeEntity = transaction.where(AnalyzeEntity.class).equalTo("id", id).findFirst();
                    if (analyzeEntity != null)
                    {
                        analyzeEntity.deleteFromRealm();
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
