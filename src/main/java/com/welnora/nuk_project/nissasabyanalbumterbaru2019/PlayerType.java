package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

/** How tracks are played: streamed from where they are. */
public enum PlayerType {
    STREAM
}
