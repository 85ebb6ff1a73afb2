/*
 * Serializable holder for a movie name, review text and score, all kept as strings;
 * JSONToObj.toMovieReview fills it and leaves text or score null when the JSON value is blank.
 */
package com.valririo;

import java.io.Serializable;

public class MovieReview implements Serializable{
	
	private String movieName;
	
	private String movieContent;
	
	private String movieScore;

	public String getMovieContent() {
		return movieContent;
	}

	public String getMovieName() {
		return movieName;
	}

	public String getMovieScore() {
		return movieScore;
	}

	public void setMovieContent(String movieContent) {
		this.movieContent = movieContent;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public void setMovieScore(String movieScore) {
		this.movieScore = movieScore;
	}

}
