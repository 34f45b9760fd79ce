package com.obtetec.gettaxi;
public class UiHelper {}
