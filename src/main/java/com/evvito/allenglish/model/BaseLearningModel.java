package com.evvito.allenglish.model;

public interface BaseLearningModel {

    /**
     * Looks the word up in the online dictionary; the answer goes to the OnBaseLearningListener.
     */
    void getDetailedWord(int type, String word);
}
