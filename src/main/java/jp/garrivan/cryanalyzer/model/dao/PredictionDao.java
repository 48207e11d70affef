/*
 * Reads and writes PredictionEntity rows, each tying a feeling id and a score to an analysis
 * through idAnalyze. Every method opens the default Realm, does its work inside executeTransaction
 * and closes the instance in finally. Reads return copies detached with copyFromRealm. Predictions
 * carry only a creation timestamp and there is no update method, so a stored prediction changes
 * only by being deleted.
 */
package jp.garrivan.cryanalyzer.model.dao;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;

import jp.garrivan.cryanalyzer.model.entity.PredictionEntity;

/*
    DAO
 */
public final class PredictionDao
{
    /**
     * Returns the largest stored id plus one, or 1 when no prediction exists; ids 1 to 4 give 5.
     * It is only called from inside a write transaction.
     */
    private static Integer getNextId(final Realm realm)
    {
        final Number id = realm.where(PredictionEntity.class).max("id");
        if (id != null)
        {
            return id.intValue() + 1;
        }
        return 1;
    }


    // CREATE
    public static PredictionEntity insert(final PredictionEntity predictionEntity)
    {
        // Sets the next id and createdAt on the caller's object, then copies it in. The returned
        // object is the caller's unmanaged instance with the id filled in.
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
                        predictionEntity.setId(PredictionDao.getNextId(transaction));
                        predictionEntity.setCreatedAt(new Date());

                        transaction.copyToRealm(predictionEntity);
                    }
                }
            );
        }
        finally
        {
            realm.close();
        }
        return predictionEntity;
    }
    /**
     * Creates a managed row keyed by the next id and sets the analysis id, feeling id and score.
     * It returns a detached copy that outlives the closed instance.
     */
    public static PredictionEntity insertByParameter(final Integer idAnalyze, final Integer feelingId, final Double score)
    {
        final PredictionEntity[] predictionEntities = new PredictionEntity[1];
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
                        predictionEntities[0] = transaction.createObject(PredictionEntity.class, PredictionDao.getNextId(transaction));
                        predictionEntities[0].setIdAnalyze(idAnalyze);
                        predictionEntities[0].setFeelingId(feelingId);
                        predictionEntities[0].setScore(score);
                        predictionEntities[0].setCreatedAt(new Date());
                        
                        predictionEntities[0] = transaction.copyFromRealm(transaction.copyToRealm(predictionEntities[0]));
                    }
                }
            );
        }
        finally
        {
            realm.close();
        }
        return predictionEntities[0];
    }


    // READ
    public static PredictionEntity[] selectAllOrderById()
    {
        final ArrayList<PredictionEntity> predictionEntityArrayList = new ArrayList<>();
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
                        // Sorted ascending by id; no rows gives a zero-length array.
                        predictionEntityArrayList.addAll(transaction.copyFromRealm(transaction.where(PredictionEntity.class).findAll().sort("id")));
                    }
                }
            );
        }
        finally
        {
            realm.close();
        }
        return predictionEntityArrayList.toArray(new PredictionEntity[0]);
    }
    /**
     * Returns a detached copy of the row with the given id, or null when there is none.
     */
    public static PredictionEntity selectById(final Integer id)
    {
        final PredictionEntity[] predictionEntities = new PredictionEntity[1];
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
                        PredictionEntity predictionEntity = transaction.where(PredictionEntity.class).equalTo("id", id).findFirst();
                        if (predictionEntity != null)
                        {
                            predictionEntities[0] = transaction.copyFromRealm(predictionEntity);
                        }
                    }
                }
            );
        }
        finally
        {
            realm.close();
        }
        return predictionEntities[0];
    }
    /**
     * Returns one analysis's predictions ordered by score from highest to lowest, so the first
     * element is the top-scoring feeling. An analysis with no predictions yields an empty array.
     */
    public static PredictionEntity[] selectByAnalyze(final Integer idAnalyze)
    {
        final ArrayList<PredictionEntity> predictionEntityArrayList = new ArrayList<>();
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
                        predictionEntityArrayList.addAll(transaction.copyFromRealm(transaction.where(PredictionEntity.class).equalTo("idAnalyze", idAnalyze).findAll().sort("score", Sort.DESCENDING)));
                    }
                }
            );
        }
        finally
        {
            realm.close();
        }
        return predictionEntityArrayList.toArray(new PredictionEntity[0]);
    }


    // DELETE
    public static void deleteAll()
    {
        // Empties the prediction table in one transaction; AnalyzeEntity rows are left as they
        // are.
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
                        transaction.delete(PredictionEntity.class);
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
     * Deletes the prediction with the given id when it exists; an unknown id changes nothing.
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
                        PredictionEntity predictionEntity = transaction.where(PredictionEntity.class).equalTo("id", id).findFirst();
                        if (predictionEntity != null)
                        {
                            predictionEntity.deleteFromRealm();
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
