package com.evvito.allenglish.bean;

import java.util.List;

/**
 * A word as the online dictionary gives it (JSON, read with fastjson): its name and its symbols,
 * each with the British and American phonetics and the parts of speech with their meanings.
 */
public class BaseWord {

    public String word_name;
    public List<SymbolsEntity> symbols;

    public static class SymbolsEntity {
        public String ph_en;
        public String ph_am;
        public List<PartsEntity> parts;
    }

    public static class PartsEntity {
        public String part;
        public List<String> means;
    }
}
