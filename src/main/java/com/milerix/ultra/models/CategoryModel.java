package com.milerix.ultra.models;

public class CategoryModel {
    String name;

    public CategoryModel(String name) { this.name = name; }

    public String getName() { return name; }
}
