package com.bd.utility.clusterautoclass;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.treestar.lib.gui.numberfields.FJFormattedTextField;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The saved-model library: the parameter-to-class models the user saved, kept in one JSON file.
 */
public class JSONClassifierUtil {

    /**
     * The library file, in the user's home folder.
     */
    public static String JSON_FILE = System.getProperty("user.home") + "/ClusterAutoClass_Models.json";

    /**
     * A saved model: parameter k of parList pairs with class k of classList.
     */
    public static class Classification {
        public String name;
        public List<String> parList = new ArrayList<String>();
        public List<String> classList = new ArrayList<String>();
    }

    /**
     * Every saved model, in saved order; empty while none is saved.
     */
    public List<Classification> LoadModels() {
        return read(new File(JSON_FILE));
    }

    /**
     * Saves the rows whose parameter is not blank under name, replacing a model of the same name.
     */
    public void SaveModel(String name, HashMap<FJFormattedTextField, FJFormattedTextField> rows) {
        Classification model = new Classification();
        model.name = name;
        for (FJFormattedTextField parField : rows.keySet()) {
            if (!parField.getText().trim().isEmpty()) {
                model.parList.add(parField.getText());
                model.classList.add(rows.get(parField).getText());
            }
        }
        List<Classification> models = LoadModels();
        put(models, model);
        write(models, new File(JSON_FILE));
    }

    public void DeleteModel(String name) {
        List<Classification> models = LoadModels();
        for (Iterator<Classification> it = models.iterator(); it.hasNext();) {
            if (it.next().name.equals(name)) {
                it.remove();
            }
        }
        write(models, new File(JSON_FILE));
    }

    /**
     * Writes the whole library to file; a null file (a cancelled chooser) does nothing.
     */
    public void ExportModel(File file) {
        if (file != null) {
            write(LoadModels(), file);
        }
    }

    /**
     * Adds the models of an exported library to this one, replacing same-named ones; a null file
     * does nothing.
     */
    public void LoadModelLib(File file) {
        if (file != null) {
            List<Classification> models = LoadModels();
            for (Classification model : read(file)) {
                put(models, model);
            }
            write(models, new File(JSON_FILE));
        }
    }

    private static void put(List<Classification> models, Classification model) {
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).name.equals(model.name)) {
                models.set(i, model);
                return;
            }
        }
        models.add(model);
    }

    private static List<Classification> read(File file) {
        List<Classification> models = null;
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                models = new Gson().fromJson(reader, new TypeToken<List<Classification>>() {}.getType());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return models == null ? new ArrayList<Classification>() : models;
    }

    private static void write(List<Classification> models, File file) {
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(models, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
