/*
 * Callbacks by which a word lookup hands back its parsed entry or its failure, plus a list of
 * result entries.
 */
package com.evvito.allenglish.model;

import com.evvito.allenglish.bean.BaseWord;
import com.evvito.allenglish.bean.LeanCloudApiBean;

import java.util.List;

public interface OnBaseLearningListener {

    void onGetBaseWordSuccess(BaseWord baseWord);

    void onGetBaseWordError();

    void onGetLeanCloudSuccess(List<LeanCloudApiBean.ResultsEntity> resultsEntities);
}
