/*
 * Plain mutable holder tying one AnalyzeEntity to an array of PredictionEntity objects under a
 * long id. The constructor starts the id at zero and both references at null. Each setter stores
 * the given reference as is, so the caller and the cell share the same array.
 */
package jp.garrivan.cryanalyzer.model.cell;

import jp.garrivan.cryanalyzer.model.entity.AnalyzeEntity;
import jp.garrivan.cryanalyzer.model.entity.PredictionEntity;

/*
    Cell(Value Object)
 */
public final class HistoryCell
{
    private long id;
    private AnalyzeEntity analyzeEntity;
    private PredictionEntity[] predictionEntities;

    public HistoryCell()
    {
        this.id = 0;
        this.analyzeEntity = null;
        this.predictionEntities = null;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getId()
    {
        return this.id;
    }

    public void setAnalyzeEntity(AnalyzeEntity analyzeEntity)
    {
        this.analyzeEntity = analyzeEntity;
    }

    public AnalyzeEntity getAnalyzeEntity()
    {
        return this.analyzeEntity;
    }

    public void setPredictionEntities(PredictionEntity[] predictionEntities)
    {
        this.predictionEntities = predictionEntities;
    }

    public PredictionEntity[] getPredictionEntities()
    {
        return this.predictionEntities;
    }
}
