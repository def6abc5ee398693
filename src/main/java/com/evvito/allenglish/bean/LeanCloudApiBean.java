/*
 * ResultsEntity has no fields; onGetLeanCloudSuccess receives lists of it.
 */
package com.evvito.allenglish.bean;

public class LeanCloudApiBean {

    public static class ResultsEntity {
    }
}
