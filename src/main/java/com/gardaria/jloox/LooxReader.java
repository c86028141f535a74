package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

final class LooxReader {
   private static final String VECTOR_MAGIC = "--- Xanth Vector File ---";
   private static final String VECTOR_MAGIC_2_0 = "---  Vector File 2.0  ---";
   private static final String VECTOR_MAGIC_3_0 = "L3.0";
   private static final String VECTOR_MAGIC_3_2 = "L3.2";
   private static final String VECTOR_MAGIC_3_3 = "L3.3";
   private static final int XA_CLASS_POLYLINE = 0;
   private static final int XA_CLASS_TEXT = 1;
   private static final int XA_CLASS_ENDGROUP = 2;
   private static final int XA_CLASS_GROUP = 3;
   private static final int XA_CLASS_RECT = 4;
   private static final int XA_CLASS_CIRCLE = 5;
   private static final int XA_CLASS_LINE = 6;
   private static final int XA_CLASS_LINK = 7;
   private static final int XA_CLASS_ARRAY = 8;
   private static final int XA_CLASS_MARKER = 9;
   private static final int XA_CLASS_TEXTP = 10;
   private static final int XA_CLASS_BITMAP = 11;
   private static final int XA_CLASS_LINKP = 12;
   private static final int XA_CLASS_PARALLELOGRAM = 13;
   private static final int XA_CLASS_SUBDRAWING = 14;
   private static final Color[] COLORS = new Color[]{Color.red, Color.yellow, Color.green, Color.cyan, Color.blue, Color.magenta};
   private static LooxAttributes _attributes;
   private static LooxGraphAttributes _graphAttributes;
   private static int _numObjects;
   private static int _fileRelease;
   private static ArrayList _links;
   private static ArrayList _trajAttached;
   private static Dynamics _dynamics;
   private static LxAbstractDyno _dyno;
   private static boolean _endOfGroup;

   private LooxReader() {
   }

   public static String read(LxContainer container, String fileName, LxAbstractView view) {
      FileInputStream stream = null;
      try {
         stream = new FileInputStream(fileName);
         return read(container, stream, view);
      } catch (FileNotFoundException e) {
         return new String("File not found: " + fileName);
      } catch (Exception e) {
         // An exception without a message still reports a failure, not the null of a success.
         return e.getMessage() != null ? e.getMessage() : e.toString();
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
            }
         }

      }
   }

   public static String read(LxContainer container, InputStream stream, LxAbstractView view) {
      _numObjects = 0;
      _attributes = new LooxAttributes();
      _graphAttributes = new LooxGraphAttributes();
      _links = new ArrayList();
      _trajAttached = new ArrayList();
      _dynamics = null;
      _dyno = null;
      String result = _readLooxFile(container, stream);
      if (view != null) {
         _graphAttributes.apply(view);
      }

      return result;
   }

   private static LxComponent _readRectangle(BufferedReader reader) {
      LxRectangle rectangle = new LxRectangle();
      String line = _readNextLine(reader);
      if (line == null) {
         return null;
      } else {
         if (line.equals("dynamics")) {
            _dynamics = new Dynamics();
            _readDynamics(reader, _dynamics);
            if (_dynamics._className == null || _dynamics._className.equals("")) {
               _dynamics = null;
            } else if (_dynamics._className.equals("pushButtonClass")) {
               _dyno = new LxPushButton();
            }

            line = _readNextLine(reader);
            if (line == null) {
               return null;
            }
         }

         StringTokenizer tokenizer = new StringTokenizer(line);
         rectangle.setLocation(Double.parseDouble(tokenizer.nextToken()), Double.parseDouble(tokenizer.nextToken()));
         rectangle.setSize(Double.parseDouble(tokenizer.nextToken()), Double.parseDouble(tokenizer.nextToken()));
         if (tokenizer.countTokens() == 2) {
            int shadowThickness = Integer.parseInt(tokenizer.nextToken());
            int inverted = Integer.parseInt(tokenizer.nextToken());
            rectangle.setShadowThickness(shadowThickness);
            rectangle.setInverted(inverted != 0);
         } else {
            rectangle.setShadowThickness(0.0);
         }

         return rectangle;
      }
   }

   private static LxComponent _readLine(BufferedReader reader) {
      LxAbstractLine lxLine = new LxLine();
      String line = _readNextLine(reader);
      if (line == null) {
         return null;
      } else {
         if (line.equals("dynamics")) {
            _readDynamics(reader);
            line = _readNextLine(reader);
            if (line == null) {
               return null;
            }
         }

         StringTokenizer tokenizer = new StringTokenizer(line);
         int count = Integer.parseInt(tokenizer.nextToken());

         for(int i = 0; i < count; ++i) {
            line = _readNextLine(reader);
            if (line == null) {
               return null;
            }

            tokenizer = new StringTokenizer(line);
            Point2DDouble point = new Point2DDouble();
            point.setLocation(Double.parseDouble(tokenizer.nextToken()), Double.parseDouble(tokenizer.nextToken()));
            if (i == 0) {
               lxLine.setPoint1(point);
            } else if (i == 1) {
               lxLine.setPoint2(point);
            }
         }

         return lxLine;
      }
   }

   private static LxComponent _readPolyline(BufferedReader reader) {
      LxAbstractPolyline polyline = new LxPolyline();
      String line = _readNextLine(reader);
      if (line == null) {
         return null;
      } else {
         if (line.equals("dynamics")) {
            _dynamics = new Dynamics();
            _readDynamics(reader, _dynamics);
            if (_dynamics._className == null || _dynamics._className.equals("")) {
               _dynamics = null;
            } else if (_dynamics._className.equals("pushButtonClass")) {
               _dyno = new LxPushButton();
            }

            line = _readNextLine(reader);
            if (line == null) {
               return null;
            }
         }

         StringTokenizer tokenizer = new StringTokenizer(line);
         Integer.parseInt(tokenizer.nextToken());
         int closed = Integer.parseInt(tokenizer.nextToken());
         Integer.parseInt(tokenizer.nextToken());
         polyline.setClosed(closed == 1);
         line = _readNextLine(reader);
         if (line == null) {
            return null;
         } else {
            StringTokenizer lineTokenizer = new StringTokenizer(line);
            int shadowThickness = Integer.parseInt(lineTokenizer.nextToken());
            int inverted = Integer.parseInt(lineTokenizer.nextToken());
            line = _readNextLine(reader);
            if (line == null) {
               return null;
            } else {
               lineTokenizer = new StringTokenizer(line);
               int pointCount = Integer.parseInt(lineTokenizer.nextToken());
               double[] points = new double[16];
               int coordinateCount = 0;

               for(int i = 0; i < pointCount; ++i) {
                  line = _readNextLine(reader);
                  if (line == null) {
                     return null;
                  }

                  if (coordinateCount + 2 > points.length) {
                     points = Arrays.copyOf(points, points.length * 2);
                  }

                  lineTokenizer = new StringTokenizer(line);
                  points[coordinateCount++] = Double.parseDouble(lineTokenizer.nextToken());
                  points[coordinateCount++] = Double.parseDouble(lineTokenizer.nextToken());
               }

               if (coordinateCount != points.length) {
                  points = Arrays.copyOf(points, coordinateCount);
               }

               polyline.setPoints(points);
               polyline.setShadowThickness(shadowThickness);
               polyline.setInverted(inverted != 0);
               return polyline;
            }
         }
      }
   }

   private static LxComponent _readCircle(BufferedReader reader) {
      LxCircle circle = new LxCircle();
      String line = _readNextLine(reader);
      if (line == null) {
         return null;
      } else {
         if (line.equals("dynamics")) {
            _readDynamics(reader);
            line = _readNextLine(reader);
            if (line == null) {
               return null;
            }
         }

         StringTokenizer tokenizer = new StringTokenizer(line);
         circle.setLocation(Double.parseDouble(tokenizer.nextToken()), Double.parseDouble(tokenizer.nextToken()));
         circle.setSize(Double.parseDouble(tokenizer.nextToken()), Double.parseDouble(tokenizer.nextToken()));
         line = _readNextLine(reader);
         if (line == null) {
            return null;
         } else {
            tokenizer = new StringTokenizer(line);
            // angles are stored in 1/64 degree
            circle.setAngleStart(Double.parseDouble(tokenizer.nextToken()) / 64.0D);
            circle.setAngleExtent(Double.parseDouble(tokenizer.nextToken()) / 64.0D);
            circle.setShadowThickness(0.0D);
            return circle;
         }
      }
   }

   private static LxComponent _readGroup(BufferedReader reader) {
      Dynamics dynamics = null;
      String line = _readNextLine(reader);
      if (line == null) {
         return null;
      } else {
         if (line.equals("dynamics")) {
            dynamics = new Dynamics();
            _readDynamics(reader, dynamics);
            line = _readNextLine(reader);
            if (line == null) {
               return null;
            }
         }

         LxComponent group;
         if (dynamics != null && dynamics._className != null) {
            if (dynamics._className.equals("verticalSliderClass")) {
               group = new LxSlider(false, true);
            } else if (dynamics._className.equals("horizontalSliderClass")) {
               group = new LxSlider(true, true);
            } else if (dynamics._className.equals("toggleClass")) {
               group = new LxToggle(dynamics._value != 0.0D);
            } else if (dynamics._className.equals("multipleStatesClass")) {
               group = new LxMultiState();
            } else if (dynamics._className.equals("digitClass")) {
               group = new LxDigit();
            } else if (dynamics._className.equals("dialClass")) {
               group = new LxDial();
            } else if (dynamics._className.equals("knobClass")) {
               group = new LxKnob();
            } else if (dynamics._className.equals("pushButtonClass")) {
               group = new LxPushButton();
            } else {
               group = new LxGroup();
               dynamics = null;
            }
         } else {
            group = new LxGroup();
         }

         StringTokenizer tokenizer = new StringTokenizer(line);
         group.setLocation(Double.parseDouble(tokenizer.nextToken()), Double.parseDouble(tokenizer.nextToken()));
         group.setSize(Double.parseDouble(tokenizer.nextToken()), Double.parseDouble(tokenizer.nextToken()));
         if (dynamics != null) {
            if (group instanceof LxAbstractValueDyno) {
               if (dynamics._value < dynamics._userMin) {
                  dynamics._value = dynamics._userMin;
               }

               if (dynamics._value > dynamics._userMax) {
                  dynamics._value = dynamics._userMax;
               }

               if (group instanceof LxAbstractDial) {
                  LxAbstractDial dial = (LxAbstractDial)group;
                  dial.setMinimumAngle(180.0 - dynamics._min);
                  dial.setMaximumAngle(180.0 - dynamics._max);
               }

               if (group instanceof LxAbstractKnob) {
                  LxAbstractKnob knob = (LxAbstractKnob)group;
                  knob.setMinimumAngle(90.0 - dynamics._min);
                  knob.setMaximumAngle(90.0 - dynamics._max);
               }

               LxAbstractValueDyno valueDyno = (LxAbstractValueDyno)group;
               if (dynamics._minColor >= 0 && dynamics._minColor < COLORS.length) {
                  valueDyno.setMinimumColor(COLORS[dynamics._minColor]);
               }

               if (dynamics._maxColor >= 0 && dynamics._maxColor < COLORS.length) {
                  valueDyno.setMaximumColor(COLORS[dynamics._maxColor]);
               }

               valueDyno.setPattern(dynamics._pattern);
               valueDyno.setAll(dynamics._userMin, dynamics._userMax, dynamics._value);
               valueDyno.setThreshold(dynamics._useThreshold);
               valueDyno.setThresholdValue(dynamics._thresholdValue);
               if (group instanceof LxAbstractKnob) {
               }
            }

            if (group instanceof LxAbstractDigit) {
               ((LxAbstractDigit)group).setAll(-1.7976931348623157E308D, Double.MAX_VALUE, dynamics._value);
            }

            if (group instanceof LxAbstractMultiState) {
               if (dynamics._value < dynamics._min) {
                  dynamics._value = dynamics._min;
               }

               if (dynamics._value > dynamics._max) {
                  dynamics._value = dynamics._max;
               }

               ((LxAbstractMultiState)group).setAll((int)dynamics._min, (int)dynamics._max, (int)dynamics._value);
            }
         }

         LxComponent child;
         while((child = _readElement(reader)) != null || !_endOfGroup) {
            if (child == null) {
               continue;
            }

            if (group instanceof LxAbstractSlider) {
               if (!child.getName().equals("SLIDER_LEFT") && !child.getName().equals("SLIDER_UP")) {
                  if (child.getName().equals("SLIDER_RIGHT") || child.getName().equals("SLIDER_DOWN")) {
                     child.setName("INDICATOR");
                     ((LxSlider)group).setAnchorTopLeft(true);
                  }
               } else {
                  child.setName("INDICATOR");
                  ((LxSlider)group).setAnchorTopLeft(false);
               }
            } else if (group instanceof LxAbstractDial) {
               if (child.getName().equals("ARROW")) {
                  child.setName("INDICATOR");
               }
            } else if (group instanceof LxAbstractKnob) {
               if (!child.getName().equals("MIN") && !child.getName().equals("MAX") && !child.getName().equals("VALUE") && !child.getName().equals("COLOR")) {
                  child.setName("INDICATOR");
               }

               if (child instanceof LxAbstractRectangle) {
                  child.setName("BOX");
               }
            }

            ((LxContainer)group).add(child);
         }

         if (dynamics != null) {
            LxComponent box;
            LxComponent center;
            if (group instanceof LxAbstractValueDyno && group instanceof LxAbstractDial) {
               LxAbstractDial dial = (LxAbstractDial)group;
               box = dial.getComponent("BOX");
               center = dial.getComponent("CENTER");
               if (box != null) {
                  if (center != null) {
                     dial.setIndicatorRatio(1.0);
                  } else {
                     dial.setIndicatorRatio(0.5);
                  }
               }
            }

            group.setSensitive(dynamics._sensitive);
            dynamics = null;
         }

         return group;
      }
   }

   private static boolean _readEndGroup(BufferedReader reader) {
      return _readNextLine(reader) == null ? false : true;
   }

   private static LxComponent _readText(BufferedReader reader) {
      LxComponent textComponent = null;
      String line = _readNextLine(reader);
      if (line == null) {
         return null;
      } else {
         if (line.equals("dynamics")) {
            _readDynamics(reader);
            line = _readNextLine(reader);
            if (line == null) {
               return null;
            }
         }

         StringTokenizer tokenizer = new StringTokenizer(line);
         double x = Double.parseDouble(tokenizer.nextToken());
         double y = Double.parseDouble(tokenizer.nextToken());
         Integer.parseInt(tokenizer.nextToken());
         line = _readNextLine(reader);
         if (line == null) {
            return null;
         } else {
            // line breaks are stored as \u0001
            line = line.replace('\u0001', '\n');
            String text = null;
            tokenizer = new StringTokenizer(line, "\n");
            text = tokenizer.nextToken();
            if (tokenizer.countTokens() > 0) {
               while(tokenizer.hasMoreTokens()) {
                  text = text + "\n" + tokenizer.nextToken();
               }

               textComponent = new LxTextArea();
               ((LxTextArea)textComponent).setText(text);
            } else {
               textComponent = new LxText(text);
            }

            textComponent.setLocation(x, y + 5.0);
            return textComponent;
         }
      }
   }

   private static LxComponent _readImage(BufferedReader reader) {
      String line = _readNextLine(reader);
      if (line == null) {
         return null;
      } else {
         if (line.equals("dynamics")) {
            _readDynamics(reader);
            line = _readNextLine(reader);
            if (line == null) {
               return null;
            }
         }

         StringTokenizer tokenizer = new StringTokenizer(line);
         Integer.parseInt(tokenizer.nextToken());
         Point2DDouble location = new Point2DDouble(Double.parseDouble(tokenizer.nextToken()), Double.parseDouble(tokenizer.nextToken()));
         double width = Double.parseDouble(tokenizer.nextToken());
         double height = Double.parseDouble(tokenizer.nextToken());
         String imageName = tokenizer.nextToken();
         LxComponent image = new LxImage(imageName);
         image.setLocation(location);
         image.setSize(width, height);
         return image;
      }
   }

   private static LxComponent _readArray(BufferedReader reader) {
      LxArray array = new LxArray();
      String line = _readNextLine(reader);
      if (line == null) {
         return null;
      } else {
         if (line.equals("dynamics")) {
            _readDynamics(reader);
            line = _readNextLine(reader);
            if (line == null) {
               return null;
            }
         }

         StringTokenizer tokenizer = new StringTokenizer(line);
         array.setLocation(Double.parseDouble(tokenizer.nextToken()), Double.parseDouble(tokenizer.nextToken()));
         array.setSize(Double.parseDouble(tokenizer.nextToken()), Double.parseDouble(tokenizer.nextToken()));
         line = _readNextLine(reader);
         if (line == null) {
            return null;
         } else {
            tokenizer = new StringTokenizer(line);
            int columns = Integer.parseInt(tokenizer.nextToken());
            int rows = Integer.parseInt(tokenizer.nextToken());
            array.setColumns(columns + 1);
            array.setRows(rows + 1);
            line = _readNextLine(reader);
            if (line == null) {
               return null;
            } else {
               return array;
            }
         }
      }
   }

   private static LxComponent _readMarker(BufferedReader reader) {
      LxPolyline polyline = new LxPolyline();
      String line = _readNextLine(reader);
      if (line == null) {
         return null;
      } else {
         if (line.equals("dynamics")) {
            _readDynamics(reader);
            line = _readNextLine(reader);
            if (line == null) {
               return null;
            }
         }

         StringTokenizer tokenizer = new StringTokenizer(line);
         line = _readNextLine(reader);
         if (line == null) {
            return null;
         } else {
            line = _readNextLine(reader);
            if (line == null) {
               return null;
            } else {
               tokenizer = new StringTokenizer(line);
               int count;
               Point2DDouble point;
               StringTokenizer pointTokenizer;
               for(count = Integer.parseInt(tokenizer.nextToken()); count-- > 0; polyline.addPoint(point)) {
                  line = _readNextLine(reader);
                  if (line == null) {
                     return null;
                  }

                  pointTokenizer = new StringTokenizer(line);
                  point = new Point2DDouble();
                  point.setLocation(Double.parseDouble(pointTokenizer.nextToken()), Double.parseDouble(pointTokenizer.nextToken()));
               }

               polyline.setClosed(true);
               polyline.setUserResizable(false);
               return polyline;
            }
         }
      }
   }

   private static WaitingLink _readLink(BufferedReader reader) {
      String line = _readNextLine(reader);
      if (line == null) {
         return null;
      } else {
         if (line.equals("dynamics")) {
            _readDynamics(reader);
            line = _readNextLine(reader);
            if (line == null) {
               return null;
            }
         }

         StringTokenizer tokenizer = new StringTokenizer(line);
         int handleSrc = Integer.parseInt(tokenizer.nextToken());
         int handleDest = Integer.parseInt(tokenizer.nextToken());
         line = _readNextLine(reader);
         if (line == null) {
            return null;
         } else {
            tokenizer = new StringTokenizer(line);
            int numObjSrc = Integer.parseInt(tokenizer.nextToken());
            int numObjDest = Integer.parseInt(tokenizer.nextToken());
            WaitingLink link = new WaitingLink();
            link._numObjSrc = numObjSrc;
            link._numObjDest = numObjDest;
            link._handleSrc = handleSrc;
            link._handleDest = handleDest;
            return link;
         }
      }
   }

   private static LxComponent _readPara(BufferedReader reader) {
      String line = _readNextLine(reader);
      if (line == null) {
         return null;
      } else {
         if (line.equals("dynamics")) {
            _readDynamics(reader);
            line = _readNextLine(reader);
            if (line == null) {
               return null;
            }
         }

         Integer.parseInt(line);
         line = _readNextLine(reader);
         if (line == null) {
            return null;
         } else {
            line = _readNextLine(reader);
            if (line == null) {
               return null;
            } else {
               double[] points = new double[8];

               for(int i = 0; i < 4; ++i) {
                  line = _readNextLine(reader);
                  if (line == null) {
                     return null;
                  }

                  StringTokenizer tokenizer = new StringTokenizer(line);
                  points[i * 2] = Double.parseDouble(tokenizer.nextToken());
                  points[i * 2 + 1] = Double.parseDouble(tokenizer.nextToken());
               }

               LxAbstractPolyline polyline = new LxPolyline();
               polyline.setPoints(points);
               polyline.setClosed(true);
               return polyline;
            }
         }
      }
   }

   private static LxComponent _readSubdrawing(BufferedReader reader) {
      String line = _readNextLine(reader);
      if (line == null) {
         return null;
      } else {
         if (line.equals("dynamics")) {
            _readDynamics(reader);
            line = _readNextLine(reader);
            if (line == null) {
               return null;
            }
         }

         return null;
      }
   }

   private static boolean _readScript(BufferedReader reader) {
      while(true) {
         String line = _readNextLine(reader);
         if (line == null) {
            return false;
         }

         if (line.equals("end script")) {
            return true;
         }
      }
   }

   // converts a printf style format into a DecimalFormat pattern
   private static String _transformFormat(String format) {
      String prefix = new String("");
      String suffix = new String("");
      String spec = new String("");
      int state = 0;
      boolean quoted = false;

      for(int i = 0; i < format.length(); ++i) {
         switch (format.charAt(i)) {
            case '#':
            case '0':
               if (state == 0) {
                  if (!quoted) {
                     prefix = prefix + "'";
                  }

                  prefix = prefix + format.charAt(i);
               } else if (state == 2) {
                  if (!quoted) {
                     suffix = suffix + "'";
                  }

                  suffix = suffix + format.charAt(i);
               }
               break;
            case '%':
               if (i < format.length() - 1 && format.charAt(i + 1) == '%') {
                  if (state == 0) {
                     if (!quoted) {
                        prefix = prefix + "'";
                     }

                     prefix = prefix + "%";
                     ++i;
                  } else if (state == 2) {
                     if (!quoted) {
                        suffix = suffix + "'";
                     }

                     suffix = suffix + "%";
                     ++i;
                  }

                  quoted = true;
               } else if (state == 0) {
                  state = 1;
                  if (quoted) {
                     prefix = prefix + "'";
                     quoted = false;
                  }
               }
               break;
            case 'f':
            case 'g':
               if (state == 1) {
                  state = 2;
               }
               break;
            default:
               if (quoted) {
                  quoted = false;
                  if (state == 0) {
                     prefix = prefix + "'";
                  } else if (state == 2) {
                     suffix = suffix + "'";
                  }
               }

               if (state == 0) {
                  prefix = prefix + format.charAt(i);
               } else if (state == 1) {
                  if (format.charAt(i) != '-') {
                     spec = spec + format.charAt(i);
                  }
               } else if (state == 2) {
                  suffix = suffix + format.charAt(i);
               }
         }
      }

      if (quoted) {
         suffix = suffix + "'";
      }

      int integerDigits = 1;
      int fractionDigits = 5;
      int dotIndex = spec.indexOf(46);
      if (dotIndex > 0) {
         StringTokenizer tokenizer = new StringTokenizer(spec, ".");

         try {
            integerDigits = Integer.parseInt(tokenizer.nextToken());
         } catch (Exception e) {
            integerDigits = 0;
         }

         try {
            fractionDigits = Integer.parseInt(tokenizer.nextToken());
         } catch (Exception e) {
            fractionDigits = 0;
         }
      } else if (dotIndex == 0) {
         try {
            fractionDigits = Integer.parseInt(spec.substring(1));
         } catch (Exception e) {
            fractionDigits = 0;
         }
      } else {
         try {
            integerDigits = Integer.parseInt(spec);
         } catch (Exception e) {
            integerDigits = 0;
         }
      }

      spec = new String(prefix);

      for(int i = 0; i < integerDigits; ++i) {
         spec = spec + "#";
      }

      if (fractionDigits > 0) {
         spec = spec + ".0";

         for(int i = 0; i < fractionDigits; ++i) {
            spec = spec + "#";
         }
      }

      spec = spec + suffix;
      return spec;
   }

   private static boolean _readDynamics(BufferedReader reader) {
      return _readDynamics(reader, null);
   }

   private static boolean _readDynamics(BufferedReader reader, Dynamics dynamics) {
      while(true) {
         String line = _readNextLine(reader);
         if (line == null) {
            return false;
         }

         if (line.equals("script")) {
            _readScript(reader);
            line = _readNextLine(reader);
            if (line == null) {
               return false;
            }
         }

         if (line.equals("end dynamics")) {
            return true;
         }

         if (dynamics != null) {
            StringTokenizer tokenizer = new StringTokenizer(line);
            String key = tokenizer.nextToken();
            String value = tokenizer.nextToken();
            if (key.equals("_dynClassName")) {
               dynamics._className = value;
            } else if (key.equals("_dynSensitive")) {
               dynamics._sensitive = Integer.parseInt(value) == 1;
            } else if (key.equals("_dynMinColor")) {
               dynamics._minColor = Integer.parseInt(value);
            } else if (key.equals("_dynMaxColor")) {
               dynamics._maxColor = Integer.parseInt(value);
            } else if (!key.equals("_dynNumColors") && !key.equals("_dynColorIndicator")) {
               if (key.equals("_dynUseThreshold")) {
                  dynamics._useThreshold = Integer.parseInt(value) == 1;
               } else {
                  if (key.equals("_dynTextFormat")) {
                     while(tokenizer.countTokens() > 0) {
                        value = value + " ";
                        value = value + tokenizer.nextToken();
                     }

                     dynamics._pattern = _transformFormat(value);
                     continue;
                  }

                  if (key.equals("_dynMinimum")) {
                     dynamics._min = Double.parseDouble(value);
                  } else if (key.equals("_dynMaximum")) {
                     dynamics._max = Double.parseDouble(value);
                  } else if (key.equals("_dynUserMinimum")) {
                     dynamics._userMin = Double.parseDouble(value);
                  } else if (key.equals("_dynUserMaximum")) {
                     dynamics._userMax = Double.parseDouble(value);
                  } else if (key.equals("_dynValue")) {
                     dynamics._value = Double.parseDouble(value);
                  } else if (key.equals("_dynThreshold")) {
                     dynamics._thresholdValue = Double.parseDouble(value);
                  }
               }
            }
         }
      }
   }

   private static LxComponent _readElement(BufferedReader reader) {
      String name = new String("");
      LxComponent component = null;
      String line = _readNextLine(reader);
      // A null element ends a group only at the end of the file or at an end-group record; links
      // and skipped element types are null too.
      _endOfGroup = line == null;
      if (line == null) {
         return null;
      } else {
         StringTokenizer tokenizer = new StringTokenizer(line);
         Integer.parseInt(tokenizer.nextToken());
         int elementClass = Integer.parseInt(tokenizer.nextToken());
         int number = Integer.parseInt(tokenizer.nextToken());
         Integer.parseInt(tokenizer.nextToken());
         line = _readNextLine(reader);
         if (line == null) {
            return null;
         } else {
            tokenizer = new StringTokenizer(line);
            if (tokenizer.nextToken().equals("Name")) {
               name = tokenizer.nextToken();
               line = _readNextLine(reader);
               if (line == null) {
                  return null;
               }
            }

            tokenizer = new StringTokenizer(line, " ");
            boolean blink = tokenizer.nextToken().equals("1");
            boolean show = tokenizer.nextToken().equals("1");
            int layer = Integer.parseInt(tokenizer.nextToken());
            _attributes.readFromFile(reader);
            switch (elementClass) {
               case 0:
                  component = _readPolyline(reader);
                  break;
               case 1:
                  component = _readText(reader);
                  break;
               case 2:
                  _endOfGroup = true;
                  _readEndGroup(reader);
                  break;
               case 3:
                  component = _readGroup(reader);
                  break;
               case 4:
                  component = _readRectangle(reader);
                  break;
               case 5:
                  component = _readCircle(reader);
                  break;
               case 6:
                  component = _readLine(reader);
                  break;
               case 7:
                  WaitingLink link = _readLink(reader);
                  link._attributes = (LooxAttributes)_attributes.clone();
                  link._name = name;
                  link._blink = blink;
                  link._layer = layer;
                  link._show = show;
                  _links.add(link);
                  break;
               case 8:
                  component = _readArray(reader);
                  break;
               case 9:
                  component = _readMarker(reader);
                  break;
               case 10:
               case 12:
                  component = null;
                  break;
               case 11:
                  component = _readImage(reader);
                  break;
               case 13:
                  component = _readPara(reader);
                  break;
               case 14:
                  component = _readSubdrawing(reader);
                  break;
               default:
                  component = null;
            }

            if (component != null) {
               if (name != null) {
                  component.setName(name);
               }

               component.setUserData(new UserData(number));
               component.setBlinkingEnabled(blink);
               component.setVisible(show);
               LxLayers layers = new LxLayers();

               for(int i = 0; i < 32; ++i) {
                  if ((1 << i & layer) != 0) {
                     layers.setLayer(i, true);
                  } else {
                     layers.setLayer(i, false);
                  }
               }

               component.setLayers(layers);
               _attributes.apply(component);
               if (elementClass == 13) {
                  ((LxArrowElement)component).setLineArrow(0);
               }
            }

            if (component != null && !(component instanceof LxGroup)) {
               ++_numObjects;
            }

            return component;
         }
      }
   }

   private static void _removeUserData(LxContainer container) {
      for(int i = 0; i < container.getComponentCount(); ++i) {
         LxComponent component = container.getComponent(i);
         if (component instanceof LxContainer) {
            _removeUserData((LxContainer)component);
         } else if (component.getUserData() instanceof UserData) {
            component.setUserData(null);
         }
      }

      if (container instanceof LxAbstractGroup && ((LxAbstractGroup)container).getUserData() instanceof UserData) {
         ((LxAbstractGroup)container).setUserData(null);
      }

   }

   private static LxComponent _findComponent(LxContainer container, int number) {
      if (container instanceof LxComponent) {
         Object userData = ((LxComponent)container).getUserData();
         if (userData instanceof UserData && (((UserData)userData)._num == number || ((UserData)userData)._numObj == number)) {
            return (LxComponent)container;
         }
      }

      for(int i = 0; i < container.getComponentCount(); ++i) {
         LxComponent component = container.getComponent(i);
         if (component instanceof LxContainer) {
            LxComponent found = _findComponent((LxContainer)component, number);
            if (found != null) {
               return found;
            }
         } else {
            Object userData = component.getUserData();
            if (userData instanceof UserData && (((UserData)userData)._num == number || ((UserData)userData)._numObj == number)) {
               return component;
            }
         }
      }

      return null;
   }

   private static void _updateLinks(LxContainer container) {
      for(int i = 0; i < _links.size(); ++i) {
         WaitingLink waitingLink = (WaitingLink)_links.get(i);
         LxComponent source = _findComponent(container, waitingLink._numObjSrc);
         LxComponent destination = _findComponent(container, waitingLink._numObjDest);
         if (source != null && destination != null) {
            int handleSrc = waitingLink._handleSrc;
            int handleDest = waitingLink._handleDest;
            if (!(source instanceof LxAbstractText) && !(source instanceof LxAbstractTextArea)) {
               ++handleSrc;
            }

            if (source instanceof LxAbstractCircle && (waitingLink._handleSrc & 1) == 0) {
               handleSrc = 9 + waitingLink._handleSrc / 2;
            }

            if (!(destination instanceof LxAbstractText) && !(destination instanceof LxAbstractTextArea)) {
               ++handleDest;
            }

            if (destination instanceof LxAbstractCircle && (waitingLink._handleDest & 1) == 0) {
               handleDest = 9 + waitingLink._handleDest / 2;
            }

            if (handleSrc >= source.getHandleCount()) {
               handleSrc = 0;
            }

            if (handleDest >= destination.getHandleCount()) {
               handleDest = 0;
            }

            LxHandle sourceHandle = source.getHandle(handleSrc);
            LxHandle destinationHandle = destination.getHandle(handleDest);
            if (sourceHandle != null && destinationHandle != null) {
               LxLink link = new LxLink(sourceHandle, destinationHandle);
               if (waitingLink._name != null) {
                  link.setName(waitingLink._name);
               }

               link.setBlinkingEnabled(waitingLink._blink);
               link.setVisible(waitingLink._show);
               LxLayers layers = new LxLayers();

               for(int layer = 0; layer < 32; ++layer) {
                  if ((1 << layer & waitingLink._layer) != 0) {
                     layers.setLayer(layer, true);
                  } else {
                     layers.setLayer(layer, false);
                  }
               }

               link.setLayers(layers);
               waitingLink._attributes.apply(link);
            }
         }
      }

   }

   private static void _updateTraj(LxContainer container) {
      for(int i = 0; i < _trajAttached.size(); ++i) {
         LxComponent component = (LxComponent)_trajAttached.get(i);
         UserData userData = (UserData)component.getUserData();
         LxComponent trajectory = _findComponent(container, userData._traj);
         if (trajectory != null) {
            component.setTrajectory(trajectory);
            Point2D location = component.getLocation();
            component.setTrajectoryOffset(new Point2DDouble(component.getCenterX() - location.getX() + userData._offsetX, component.getCenterY() - location.getY() + userData._offsetY));
         }
      }

   }

   private static String _readLooxFile(LxContainer container, InputStream stream) {
      BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

      try {
         String line = _readNextLine(reader);
         if (line == null) {
            reader.close();
            return "bad file: empty";
         }

         _fileRelease = 0;
         if (line.equals("--- Xanth Vector File ---")) {
            _fileRelease = 11;
         } else if (line.equals("---  Vector File 2.0  ---")) {
            _fileRelease = 20;
         } else if (line.equals("L3.0")) {
            _fileRelease = 30;
         } else if (line.equals("L3.2")) {
            _fileRelease = 32;
         } else if (line.equals("L3.3")) {
            _fileRelease = 33;
         }

         if (_fileRelease <= 0) {
            reader.close();
            return "bad file: Unknown file format";
         } else if (_fileRelease != 33) {
            return "bad file: pre-Loox3.3 file";
         } else {
            boolean readLine = true;
            _graphAttributes.readFromFile(reader);

            do {
               Point2DDouble position = new Point2DDouble();
               if (readLine) {
                  line = _readNextLine(reader);
               }

               if (line == null) {
                  break;
               }

               readLine = true;
               int number = -1;
               StringTokenizer tokenizer = new StringTokenizer(line, " ");
               String keyword = tokenizer.nextToken();
               if (keyword.equals("N") || keyword.equals("Number")) {
                  number = Integer.parseInt(tokenizer.nextToken());
                  line = _readNextLine(reader);
                  if (line == null) {
                     reader.close();
                     return "bad file: no number";
                  }
               }

               tokenizer = new StringTokenizer(line, " ");
               keyword = tokenizer.nextToken();
               if (keyword.equals("Name") || keyword.equals("Nm")) {
                  tokenizer.nextToken();
                  line = _readNextLine(reader);
                  if (line == null) {
                     reader.close();
                     return "bad file: no name";
                  }
               }

               tokenizer = new StringTokenizer(line, " ");
               keyword = tokenizer.nextToken();
               if (keyword.equals("Position") || keyword.equals("P")) {
                  String x = tokenizer.nextToken();
                  String y = tokenizer.nextToken();
                  position.setLocation(Double.parseDouble(x), Double.parseDouble(y));
               }

               int trajectory = -1;
               int step = -1;
               double offsetX = 0.0;
               double offsetY = 0.0;
               line = _readNextLine(reader);
               if (line == null) {
                  reader.close();
                  return "bad file: no trajectory";
               } else {
                  tokenizer = new StringTokenizer(line, " ");
                  keyword = tokenizer.nextToken();
                  if (keyword.equals("Traject") || keyword.equals("T")) {
                     trajectory = Integer.parseInt(tokenizer.nextToken());
                     if (trajectory != -1) {
                        Integer.parseInt(tokenizer.nextToken());
                        step = Integer.parseInt(tokenizer.nextToken());
                        line = _readNextLine(reader);
                        if (line == null) {
                           reader.close();
                           return "bad file: bad trajectory";
                        }

                        tokenizer = new StringTokenizer(line, " ");
                        offsetX = Double.parseDouble(tokenizer.nextToken());
                        offsetY = Double.parseDouble(tokenizer.nextToken());
                     }
                  }

                  line = _readNextLine(reader);
                  if (line == null) {
                     reader.close();
                     return "bad file: no rotation";
                  } else {
                     tokenizer = new StringTokenizer(line, " ");
                     keyword = tokenizer.nextToken();
                     if (!keyword.equals("Rot") && keyword.equals("R")) {
                     }

                     line = _readNextLine(reader);
                     if (line == null) {
                        reader.close();
                        return "bad file: no lock";
                     } else {
                        boolean locked = line.equals("1");
                        _dynamics = null;
                        _dyno = null;
                        LxComponent component;
                        if ((component = _readElement(reader)) != null) {
                           component.setLocation(new Point2DDouble(component.getLocation().getX() + position.getX(), component.getLocation().getY() + position.getY()));
                           component.setLocked(locked);
                           ((UserData)component.getUserData())._traj = trajectory;
                           ((UserData)component.getUserData())._numObj = number;
                           ((UserData)component.getUserData())._step = step;
                           ((UserData)component.getUserData())._offsetX = offsetX;
                           ((UserData)component.getUserData())._offsetY = offsetY;
                           if (trajectory != -1) {
                              _trajAttached.add(component);
                           }

                           if (_dyno != null) {
                              _dyno.add(component);
                              container.add(_dyno);
                           } else {
                              container.add(component);
                           }
                        }
                     }
                  }
               }
            } while(true);

            reader.close();
            _updateLinks(container);
            _updateTraj(container);
            _removeUserData(container);
            return null;
         }
      } catch (IOException e) {
         return new String("Error while reading file " + e);
      }
   }

   // returns the next non-empty line that is not a '!' comment, trimmed
   private static String _readNextLine(BufferedReader reader) {
      String line = null;
      boolean done = false;

      while(!done) {
         try {
            line = reader.readLine();
            if (line != null) {
               if (!line.equals("") && line.charAt(0) != '!') {
                  done = true;
               }
               continue;
            }

            done = true;
         } catch (IOException e) {
            line = null;
            done = true;
         }
      }

      return line != null ? line.trim() : null;
   }

   private static final class LooxAttributes implements Cloneable {
      Color _foreground = Color.black;
      Color _background;
      int _lineWidth;
      int _lineStyle;
      int _lineArrow;
      int _fillStyle;
      int _arcMode;
      int _transparent;
      Font _font;
      private static final int DOFUNCTION = 1;
      private static final int DOFOREGROUND = 2;
      private static final int DOBACKGROUND = 4;
      private static final int DOLINEWIDTH = 8;
      private static final int DOLINESTYLE = 16;
      private static final int DOARROW = 32;
      private static final int DOFILLSTYLE = 64;
      private static final int DOARCMODE = 128;
      private static final int DOFONT = 256;
      private static final int DOTRANSPARENT = 512;
      private static final int DOALL = 1022;
      private static final int XA_ARROW_NONE = 0;
      private static final int XA_ARROW_START = 1;
      private static final int XA_ARROW_END = 2;
      private static final int XA_ARROW_BOTH = 3;
      private static final int XA_ARROW_FILLED = 4;
      private static final int XA_FILL_EMPTY = 0;
      private static final int XA_FILL_FORE = 1;
      private static final int XA_FILL_BACK = 2;
      private static final int XA_FILL_DITHER25 = 3;
      private static final int XA_FILL_DITHER50 = 4;
      private static final int XA_FILL_DITHER75 = 5;
      private static final int XA_FILL_HATCH1 = 6;
      private static final int XA_FILL_HATCH2 = 7;
      private static final int XA_FILL_HATCH3 = 8;
      private static final int XA_FILL_HATCH4 = 9;
      private static final int XA_FILL_DB_HATCH = 10;
      private static final int XA_FILL_DB_HATCH1 = 11;
      private static final int XA_FILL_DB_GRID = 12;
      private static final int XA_FILL_GRID = 13;
      private static final int XA_LINE_EMPTY = 6;
      private static final int XA_LINE_NORMAL = 0;
      private static final int XA_LINE_DASHED = 1;
      private static final int XA_LINE_DOUBLE_DASHED = 2;
      private static final int XA_LINE_DASH_DOT = 3;
      private static final int XA_LINE_LONG_DASH = 4;
      private static final int XA_LINE_DASH_DOUBLE_DOT = 5;
      private static final int XA_LINE_TRIPLE_DOT = 6;
      private static final int XA_ARC_PIE = 0;
      private static final int XA_ARC_CHORD = 1;
      private static final String[] _patterns_list;
      private static final Image[] _images_list;

      LooxAttributes() {
         this._background = Color.black;
         this._fillStyle = 0;
         this._lineWidth = 1;
         this._lineArrow = 0;
         this._lineStyle = 0;
         this._transparent = 0;
         this._arcMode = 0;
         this._font = new Font("Default", 0, 12);
      }

      public Object clone() {
         try {
            return super.clone();
         } catch (CloneNotSupportedException e) {
            return null;
         }
      }

      // parses an X11 style font name
      private void _parseFontName(String fontName) {
         StringTokenizer tokenizer = new StringTokenizer(fontName, "-");
         if (tokenizer.countTokens() < 7) {
            this._font = new Font(fontName, 0, 10);
         } else {
            tokenizer.nextToken();
            String family = tokenizer.nextToken();
            String weight = tokenizer.nextToken();
            String slant = tokenizer.nextToken();
            tokenizer.nextToken();
            tokenizer.nextToken();
            String size = tokenizer.nextToken();
            int style = 0;
            if (weight.equals("bold")) {
               style |= 1;
            }

            if (slant.equals("i")) {
               style |= 2;
            }

            if (style == 0) {
               style = 0;
            }

            int pointSize;
            try {
               pointSize = Integer.parseInt(size);
            } catch (NumberFormatException e) {
               pointSize = 12;
            }

            this._font = new Font(family, style, pointSize);
         }
      }

      public boolean readFromFile(BufferedReader reader) {
         String line = LooxReader._readNextLine(reader);
         if (line == null) {
            return false;
         } else if (line.equals("=")) {
            return true;
         } else {
            long flags = Long.parseLong(line, 16);
            if (!this._toDo(flags, 1) || LooxReader._readNextLine(reader) != null) {
               String red;
               String green;
               String blue;
               if (this._toDo(flags, 2)) {
                  line = LooxReader._readNextLine(reader);
                  if (line == null) {
                     return false;
                  }

                  red = line.substring(0, 2);
                  green = line.substring(2, 4);
                  blue = line.substring(4, 6);
                  if (red.equals("-1")) {
                     red = "FF";
                  }

                  if (green.equals("-1")) {
                     green = "FF";
                  }

                  if (blue.equals("-1")) {
                     blue = "FF";
                  }

                  this._foreground = Lx._getColor(Integer.parseInt(red, 16), Integer.parseInt(green, 16), Integer.parseInt(blue, 16));
               }

               if (this._toDo(flags, 4)) {
                  line = LooxReader._readNextLine(reader);
                  if (line == null) {
                     return false;
                  }

                  red = line.substring(0, 2);
                  green = line.substring(2, 4);
                  blue = line.substring(4, 6);
                  if (red.equals("-1")) {
                     red = "FF";
                  }

                  if (green.equals("-1")) {
                     green = "FF";
                  }

                  if (blue.equals("-1")) {
                     blue = "FF";
                  }

                  this._background = Lx._getColor(Integer.parseInt(red, 16), Integer.parseInt(green, 16), Integer.parseInt(blue, 16));
               }

               if (this._toDo(flags, 8)) {
                  line = LooxReader._readNextLine(reader);
                  if (line == null) {
                     return false;
                  }

                  this._lineWidth = Integer.parseInt(line);
               }

               if (this._toDo(flags, 16)) {
                  line = LooxReader._readNextLine(reader);
                  if (line == null) {
                     return false;
                  }

                  this._lineStyle = Integer.parseInt(line);
               }

               if (this._toDo(flags, 32)) {
                  line = LooxReader._readNextLine(reader);
                  if (line == null) {
                     return false;
                  }

                  this._lineArrow = Integer.parseInt(line);
               }

               if (this._toDo(flags, 64)) {
                  line = LooxReader._readNextLine(reader);
                  if (line == null) {
                     return false;
                  }

                  StringTokenizer tokenizer = new StringTokenizer(line);
                  this._fillStyle = Integer.parseInt(tokenizer.nextToken());
                  this._transparent = Integer.parseInt(tokenizer.nextToken());
               }

               if (this._toDo(flags, 128)) {
                  line = LooxReader._readNextLine(reader);
                  if (line == null) {
                     return false;
                  }

                  this._arcMode = Integer.parseInt(line);
               }

               if (this._toDo(flags, 256)) {
                  line = LooxReader._readNextLine(reader);
                  if (line == null) {
                     return false;
                  }

                  this._parseFontName(line);
               }

               return true;
            } else {
               return false;
            }
         }
      }

      public void apply(LxComponent component) {
         if (component == null) {
            return;
         }

         if (component instanceof LxAbstractGroup) {
            return;
         }

         LxElement element = (LxElement)component;
         element.setLineColor(this._foreground);
         if (!(element instanceof LxAbstractText) && !(element instanceof LxAbstractTextArea)) {
            switch (this._fillStyle) {
               case 0:
                  break;
               case 1:
                  element.setPaint(this._foreground);
                  break;
               case 2:
                  element.setPaint(this._background);
                  break;
               default:
                  Color background = this._transparent == 1 ? null : this._background;
                  element.setPaint(this._createPaint(this._fillStyle, this._foreground, background));
                  element.setTransparency(0.9999F);
            }
         } else if (element instanceof LxAbstractText) {
            element.setPaint(this._foreground);
         } else {
            ((LxAbstractTextArea)element).setTextColor(this._foreground);
            element.setPaint(null);
         }

         if (!(element instanceof LxAbstractText) && !(element instanceof LxAbstractTextArea)) {
            if (this._lineWidth == 6) {
               if (element instanceof LxAbstractLine || element instanceof LxAbstractLink) {
                  element.setLineThickness(1.0F);
               } else if (this._fillStyle == 0) {
                  element.setLineThickness(1.0F);
               } else {
                  element.setLineThickness(0.0F);
               }
            } else {
               element.setLineThickness((float)(this._lineWidth + 1));
            }
         } else {
            element.setLineThickness(0.0F);
         }

         if (this._lineArrow != 0 && element instanceof LxArrowElement) {
            ((LxArrowElement)element).setLineArrow(this._lineArrow);
         }

         element.setLineDashes(this._lineStyle);
         if (element instanceof LxAbstractText || element instanceof LxAbstractTextArea) {
            if (!(element instanceof LxAbstractText)) {
               ((LxAbstractTextArea)element).setFont(this._font);
               String text = ((LxAbstractTextArea)element).getText();
               StringTokenizer tokenizer = new StringTokenizer(text, "\n");
               double width = 4.0D;
               double height = 2.0D;
               BufferedImage image = new BufferedImage(2, 2, 1);
               Graphics2D graphics = image.createGraphics();
               TextLayout layout = null;

               // size the text area to fit every line
               while(tokenizer.hasMoreTokens()) {
                  String textLine = tokenizer.nextToken();
                  layout = new TextLayout(textLine, this._font, graphics.getFontRenderContext());
                  if (layout.getAdvance() + 4.0F > width) {
                     width = (double)(layout.getAdvance() + 4.0F);
                  }

                  height += (double)(layout.getAscent() + layout.getDescent() + layout.getLeading());
               }

               image = null;
               graphics = null;
               ((LxAbstractTextArea)element).setSize(width, height);
            } else {
               ((LxAbstractText)element).setFont(this._font);
            }
         }

         if (element instanceof LxAbstractCircle) {
            ((LxAbstractCircle)element).setChordClosed(this._arcMode == 1);
         }

      }

      private boolean _toDo(long flags, int flag) {
         return (flag & (int)flags) == flag;
      }

      private Paint _createPaint(int fillStyle, Color foreground, Color background) {
         return Lx.getFillPatternPaint(fillStyle, foreground, background);
      }

      static {
         _patterns_list = new String[]{"", "", "", "gray25", "gray50", "gray75", "hatch0", "hatch1", "hatch2", "hatch3", "hatch4", "hatch5", "hatch6", "hatch7"};
         _images_list = new Image[]{null, null, null, null, null, null, null, null, null, null, null, null, null, null};
      }
   }

   private static final class UserData {
      int _num;
      int _traj;
      int _numObj;
      int _step;
      double _offsetX;
      double _offsetY;

      UserData(int num) {
         this._num = num;
         this._numObj = -1;
         this._traj = -1;
      }
   }

   private static final class WaitingLink {
      LooxAttributes _attributes = null;
      int _numObjSrc;
      int _numObjDest;
      int _handleSrc;
      int _handleDest;
      boolean _blink;
      boolean _show;
      int _layer;
      String _name = "";
   }

   private static final class Dynamics {
      String _className;
      double _min;
      double _max;
      double _userMin;
      double _userMax;
      double _value;
      int _minColor;
      int _maxColor;
      boolean _sensitive;
      boolean _useThreshold;
      double _thresholdValue;
      String _pattern;

      Dynamics() {
         this._className = null;
         this._min = 0.0;
         this._max = 1.0;
         this._userMin = 0.0;
         this._userMax = 1.0;
         this._value = 0.0;
         this._minColor = 2;
         this._maxColor = 0;
         this._sensitive = true;
         this._useThreshold = false;
         this._thresholdValue = 0.0;
         this._pattern = "#.#";
      }
   }

   private static final class LooxGraphAttributes {
      LxLayers _layers = new LxLayers();
      int _selectDistance;

      LooxGraphAttributes() {
         this._layers.setLayer(0, true);
      }

      public boolean readFromFile(BufferedReader reader) {
         boolean done = false;

         while(!done) {
            String line = LooxReader._readNextLine(reader);
            if (line == null) {
               return false;
            }

            StringTokenizer tokenizer = new StringTokenizer(line, " ");
            if (tokenizer.countTokens() < 2) {
               return false;
            }

            String key = tokenizer.nextToken();
            String value = tokenizer.nextToken();
            if (key.equals("gend")) {
               done = true;
            } else if (!key.equals("resizeText") && !key.equals("zoomLines") && !key.equals("doLasso") && !key.equals("opaqueMove")) {
               if (key.equals("selectDistance")) {
                  this._selectDistance = (int)Math.sqrt(Double.parseDouble(value));
               } else if (!key.equals("doubleBuffer") && !key.equals("clipping") && !key.equals("nCopyAreas") && !key.equals("drawTextLimit") && !key.equals("saveObjects")) {
                  if (key.equals("layers")) {
                     long layerMask = Long.parseLong(value);

                     for(int i = 0; i < 32; ++i) {
                        if ((1L << i & layerMask) != 0L) {
                           this._layers.setLayer(i, true);
                        } else {
                           this._layers.setLayer(i, false);
                        }
                     }
                  } else if (key.equals("layerName")) {
                     int layer = Integer.parseInt(value);
                     if (tokenizer.countTokens() == 1) {
                        this._layers.setLayerName(layer, tokenizer.nextToken());
                     } else {
                        this._layers.setLayerName(layer, "");
                     }
                  }
               }
            }
         }

         return true;
      }

      public void apply(LxAbstractView view) {
         view.setLayers(this._layers);
         view.setSelectionDistance(this._selectDistance);
      }
   }
}
