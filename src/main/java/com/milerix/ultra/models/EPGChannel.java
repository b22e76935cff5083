package com.milerix.ultra.models;

public class EPGChannel {
}
