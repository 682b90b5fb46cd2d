/*
 * Groups the games of one calendar day under a Portuguese heading built from the day's timestamp,
 * with games appended one by one through addJogo.
 */
package com.solvavik.models;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Dia
{
  public String                mDateString;
  public long                  mDateLong;
  public ArrayList<DisplayJogo> mJogos = new ArrayList<DisplayJogo>();

  /**
   * The heading is the uppercase Portuguese weekday name, followed by " - ", the two-digit day,
   * "de", the pt-BR month name and a trailing space. Both the weekday and the formatted date use
   * the device's default time zone.
   */
  public void addDate(Date date)
  {
    this.mDateLong = date.getTime();

    String diaString = "";

    Calendar c = Calendar.getInstance();
    c.setTime(date);
    int diaDaSemana = c.get(Calendar.DAY_OF_WEEK);

    switch (diaDaSemana)
    {
      case Calendar.SUNDAY:
        diaString = "DOMINGO";
        break;
      case Calendar.MONDAY:
        diaString = "SEGUNDA-FEIRA";
        break;
      case Calendar.TUESDAY:
        diaString = "TERÇA-FEIRA";
        break;
      case Calendar.WEDNESDAY:
        diaString = "QUARTA-FEIRA";
        break;
      case Calendar.THURSDAY:
        diaString = "QUINTA-FEIRA";
        break;
      case Calendar.FRIDAY:
        diaString = "SEXTA-FEIRA";
        break;
      case Calendar.SATURDAY:
        diaString = "SÁBADO";
        break;
      default:
        break;
    }

    Locale ptBr = new Locale("pt", "BR");
    String dateFormatted = new SimpleDateFormat(" - dd 'de' MMMM ", ptBr).format(date);

    this.mDateString = diaString + dateFormatted;
  }

  public void addJogo(DisplayJogo jogo)
  {
    // mJogos is public and may be replaced with null, in which case the game is dropped without
    // notice.
    if (mJogos != null)
    {
      mJogos.add(jogo);
    }
  }

}
