package com.veldavia.paulmorphy;

import java.util.List;

public class ChessGenerator extends Generator
        {
            // Маски направлений атаки относительно положения короля
            private final int[][] CHECK_FIELDS;

            // Позиция королей
            private Field whiteKingPosition;
            private Field blackKingPosition;

            // Списки с шахматными фигурами
            private List<Field> whitePieces;
            private List<Field> blackPieces;

            // Текущее положение фигур на доске
            private int[][] currentPosition;

            /**
             * Scratch coordinates of the king under test, overwritten on every checkDetect call.
             */
            private FieldCoord kingPosition;

            /**
             * Marks every cell attacked by the enabled pieces of side. The piece on (srcX, srcY)
             * is counted as newFigure standing on (dstX, dstY). currentPosition is only read here.
             */
            @Override
            public int[][] getCapturedFields(byte srcX, byte srcY, byte dstX, byte dstY, byte newFigure, int side)
            {
                // Pawn, knight and king offsets reach up to two cells from a piece without bounds
                // checks. Every piece must therefore sit at least two cells inside this 12 by 12
                // array. Attacked cells get 255 and all others stay 0.
                int[][] attacks = new int[12][12];
                int[][] pos = currentPosition;

                int ax = side == 1 ? 2 : 1;
                List<Field> lst = side == 1 ? whitePieces : blackPieces;

                int ix, iy;
                int y, x;
                int i;
                byte p;

                for(int m = 0; m < lst.size(); m++) // перебираем фигуры атакующей стороны
                {
                    Field f = lst.get(m);
                    x = f.x;
                    y = f.y;
                    p = f.figure;

                    // The moved attacker is evaluated on its destination as newFigure, because its
                    // Field still holds the old square.
                    if(f.x == srcX && f.y == srcY) // для анализа
                    {
                        x = dstX;
                        y = dstY;

                        p = newFigure;
                    }

                    if(f.enable)
                    {
                        if((pos[y][x] & side) == side)
                        {
                            // Bits 2 to 5 hold the piece type and the low two bits hold the side,
                            // 1 or 2.
                            p = (byte) (p & 60); // выделяем, чтобы узнать ФИГУРУ

                            switch(p)
                            {
                                case 4: // пешка

                                    i = side == 1 ? y - 1 : y + 1;

                                    if((pos[i][x + 1] & 252) != 252) attacks[i][x + 1] = 255;

                                    if((pos[i][x - 1] & 252) != 252) attacks[i][x - 1] = 255;

                                break;
                                case 8: // конь

                                    // Visits the eight knight offsets as (dy, dx) in this order:
                                    // (+2,+1), (+2,-1), (-2,+1), (-2,-1), (+1,+2), (+1,-2),
                                    // (-1,+2), (-1,-2).
                                    int ky = y + 2, kx = x + 1;

                                    if((pos[ky][kx] & 252) != 252) attacks[ky][kx] = 255; kx -= 2;

                                    if((pos[ky][kx] & 252) != 252) attacks[ky][kx] = 255; ky -= 4; kx += 2;

                                    if((pos[ky][kx] & 252) != 252) attacks[ky][kx] = 255; kx -= 2;

                                    if((pos[ky][kx] & 252) != 252) attacks[ky][kx] = 255; ky += 3; kx += 3;

                                    if((pos[ky][kx] & 252) != 252) attacks[ky][kx] = 255; kx -= 4;

                                    if((pos[ky][kx] & 252) != 252) attacks[ky][kx] = 255; ky -= 2; kx += 4;

                                    if((pos[ky][kx] & 252) != 252) attacks[ky][kx] = 255; kx -= 4;

                                    if((pos[ky][kx] & 252) != 252) attacks[ky][kx] = 255;

                                    break;
                                case 12: // слон

                                    // A sliding scan stops at any cell whose 252 bits are all set,
                                    // and there are no bounds checks. Cells holding pieces of
                                    // either side are marked, so a guarded piece counts as
                                    // attacked. The scan passes empty cells and the opposing king
                                    // (ax + 24 or ax + 32), so squares behind that king on the
                                    // line stay attacked.
                                    for(iy = 0; iy < 2; iy++)
                                    {
                                        for(ix = 0; ix < 2; ix++)
                                        {
                                            i = 1;

                                            while((pos[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] & 252) != 252)
                                            {
                                                attacks[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] = 255;

                                                if(pos[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] == 0
                                                        || pos[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] == ax + 24
                                                            || pos[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] == ax + 32)
                                                                i++;
                                                    else
                                                                break;
                                            }
                                        }
                                    }
                                break;
                                case 16: // ладья
                                // Type 28 attacks along ranks and files only, like the rook.
                                case 28: // ходит как ладья

                                    for(ix = 0; ix < 2; ix++)
                                    {
                                        i = 1;

                                        do
                                        {
                                            if((pos[y][x + i * DX_DIRECTION[ix]] & 252) != 252)
                                            {
                                                attacks[y][x + i * DX_DIRECTION[ix]] = 255;

                                                if(pos[y][x + i * DX_DIRECTION[ix]] == 0
                                                        || pos[y][x + i * DX_DIRECTION[ix]] == ax + 24
                                                            || pos[y][x + i * DX_DIRECTION[ix]] == ax + 32) { i++; continue; }
                                            }

                                            break;

                                        } while(true);
                                    }

                                    for(iy = 0; iy < 2; iy++)
                                    {
                                        i = 1;

                                        do
                                        {
                                            if((pos[y + i * DY_DIRECTION[iy]][x] & 252) != 252)
                                            {
                                                attacks[y + i * DY_DIRECTION[iy]][x] = 255;

                                                if(pos[y + i * DY_DIRECTION[iy]][x] == 0
                                                        || pos[y + i * DY_DIRECTION[iy]][x] == ax + 24
                                                            || pos[y + i * DY_DIRECTION[iy]][x] == ax + 32) { i++; continue; }
                                            }

                                            break;

                                        } while(true);
                                    }

                                break;
                                case 20: // ферзь

                                    for(iy = 0; iy < 2; iy++)
                                    {
                                        for(ix = 0; ix < 2; ix++)
                                        {
                                            i = 1;

                                            while((pos[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] & 252) != 252)
                                            {
                                                attacks[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] = 255;

                                                if(pos[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] == 0
                                                        || pos[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] == ax + 24
                                                            || pos[y + i * DY_DIRECTION[iy]][x + i * DX_DIRECTION[ix]] == ax + 32)
                                                                i++;
                                                    else
                                                                break;
                                            }
                                        }
                                    }

                                    for(ix = 0; ix < 2; ix++)
                                    {
                                        i = 1;

                                        do
                                        {
                                            if((pos[y][x + i * DX_DIRECTION[ix]] & 252) != 252)
                                            {
                                                attacks[y][x + i * DX_DIRECTION[ix]] = 255;

                                                if(pos[y][x + i * DX_DIRECTION[ix]] == 0
                                                        || pos[y][x + i * DX_DIRECTION[ix]] == ax + 24
                                                            || pos[y][x + i * DX_DIRECTION[ix]] == ax + 32) { i++; continue; }
                                            }

                                            break;

                                        } while(true);
                                    }

                                    for(iy = 0; iy < 2; iy++)
                                    {
                                        i = 1;

                                        do
                                        {
                                            if((pos[y + i * DY_DIRECTION[iy]][x] & 252) != 252)
                                            {
                                                attacks[y + i * DY_DIRECTION[iy]][x] = 255;

                                                if(pos[y + i * DY_DIRECTION[iy]][x] == 0
                                                        || pos[y + i * DY_DIRECTION[iy]][x] == ax + 24
                                                            || pos[y + i * DY_DIRECTION[iy]][x] == ax + 32) { i++; continue; }
                                            }

                                            break;

                                        } while(true);
                                    }

                                break;
                                case 24: // король
                                // Types 24 and 32 are both handled as kings. The eight neighbours
                                // are four diagonal steps plus two horizontal and two vertical
                                // ones.
                                case 32:

                                    for(iy = 0; iy < 2; iy++)
                                    {
                                        for(ix = 0; ix < 2; ix++)
                                        {
                                            if((pos[y + DY_DIRECTION[iy]][x + DX_DIRECTION[ix]] & 252) != 252)
                                            {
                                                attacks[y + DY_DIRECTION[iy]][x + DX_DIRECTION[ix]] = 255;
                                            }
                                        }
                                    }

                                    for(ix = 0; ix < 2; ix++)
                                        if((pos[y][x + DX_DIRECTION[ix]] & 252) != 252) attacks[y][x + DX_DIRECTION[ix]] = 255;

                                    for(iy = 0; iy < 2; iy++)
                                        if((pos[y + DY_DIRECTION[iy]][x] & 252) != 252) attacks[y + DY_DIRECTION[iy]][x] = 255;

                                break;
                            }
                        }
                    }
                }

                return attacks;
            }

            /**
             * Applies the move to currentPosition and asks getCapturedFields whether the other
             * side's king square is attacked. It then puts both cells back. side is the attacking
             * side, and the king square comes from the Field last stored by checkDetect.
             */
            public boolean kingInCapturedField(Move move, int side)
            {
                int pd = currentPosition[move.dstY][move.dstX]; //сохраняем
                int ps = currentPosition[move.srcY][move.srcX]; //сохраняем

                // Делаем ход..., в след.блоке кода будем проверять обстрел
                if(move.initFigure == 4 && move.initFigure != move.finalFigure) // было превращение фигуры
                    currentPosition[move.dstY][move.dstX] = move.finalFigure + side;
                else
                    currentPosition[move.dstY][move.dstX] = currentPosition[move.srcY][move.srcX];

                // The source is emptied before the attacks are computed, so sliding pieces see
                // through the vacated square.
                currentPosition[move.srcY][move.srcX] = 0; // очищаем

                Field f = side == 1 ? blackKingPosition : whiteKingPosition;

                byte p = (byte) currentPosition[move.dstY][move.dstX];

                int[][] attacks = getCapturedFields((byte) move.srcX, (byte) move.srcY, (byte) move.dstX, (byte) move.dstY, p, side);

                // Восстанавливаем
                currentPosition[move.srcY][move.srcX] = ps;
                currentPosition[move.dstY][move.dstX] = pd;

                return attacks[f.y][f.x] != 0; // 0 - поле не под боем
            }

            @Override
            public boolean checkDetect(Move move, int side)
            {
                // side is the attacking side and ax the side whose king is tested. side 1 owns
                // whitePieces, and its pawns attack toward smaller y.
                int ax = side == 1 ? 2 : 1; // сторона, которая нам нужна

                List<Field> lst = side == 1 ? whitePieces : blackPieces;

                int[][] pos = currentPosition;

                int ix, iy;
                int y, x;
                int i;

                byte p;

                if(move == null) move = Types.getEmptyMove();

                // A castling move by the side under test also fails if the square the king crosses
                // is attacked.
                if(move.castling)
                {
                    if((pos[move.srcY][move.srcX] & ax) == ax)
                    {
                        // проверяем промежуточное поле рокировки

                        Move rook = Types.getEmptyMove(); // здесь мы должны: переместить короля в клетку рокировки

                        rook.srcX = move.srcX;
                        rook.srcY = move.srcY;

                        rook.dstY = move.dstY;

                            // The square crossed is column 7 when the king goes to 8, and column 5
                            // for any other destination.
                            if(move.dstX == 8) rook.dstX = 7;
                            else rook.dstX = 5;

                        // This call relies on the move from getEmptyMove not being flagged as
                        // castling; otherwise it would recurse again.
                        if(checkDetect(rook, side)) // просто рекурсивно проверяем
                                return true;
                    }
                }

                // pos is currentPosition itself, so the move applied below changes the shared
                // board until both saved cells are put back at the end.
                int pd = pos[move.dstY][move.dstX]; //сохраняем
                int ps = pos[move.srcY][move.srcX]; //сохраняем

                // Делаем ход..., в след.блоке кода будем проверять обстрел
                if(move.initFigure == 4 && move.initFigure != move.finalFigure) // было превращение фигуры
                    pos[move.dstY][move.dstX] = move.finalFigure + side;
                else
                    pos[move.dstY][move.dstX] = pos[move.srcY][move.srcX];

                pos[move.srcY][move.srcX] = 0; // очищаем

                // попробуем узнать местоположение короля
                if(side == 2)
                {
                    // Index 0 of each piece list must be that side's king.
                    whiteKingPosition = whitePieces.get(0);

                    kingPosition.x = (byte) whiteKingPosition.x;
                    kingPosition.y = (byte) whiteKingPosition.y;
                }
                else
                {
                    blackKingPosition = blackPieces.get(0);

                    kingPosition.x = (byte) blackKingPosition.x;
                    kingPosition.y = (byte) blackKingPosition.y;
                }

                // если мы сходили королём
                if(((pos[move.dstY][move.dstX] & 60) == 24 || (pos[move.dstY][move.dstX] & 60) == 32)
                        && (pos[move.dstY][move.dstX] & ax) == ax)
                {
                    // указываем его координаты, по этим координатам нужно всех проверить...
                    kingPosition.x = (byte) move.dstX;
                    kingPosition.y = (byte) move.dstY;
                }

                // смещение таблицы CHECK_FIELDS относительно короля
                byte jx = (byte) (7 - (kingPosition.y - 2));
                byte jy = (byte) (7 - (kingPosition.x - 2));

                boolean b = false;

                // This is the piece now on the destination, which is the promoted piece when the
                // move promotes. It stands in for the attacker that made the move.
                byte movedFigure = (byte) pos[move.dstY][move.dstX]; // храним фигуру

                for(int m = 0; m < lst.size(); m++) // перебираем фигуры атакующей стороны
                {
                    Field f = lst.get(m);
                    x = f.x;
                    y = f.y;
                    p = f.figure;

                    // An attacker standing on the move's source is evaluated on the move's
                    // destination, because its Field still holds the old square.
                    if(f.x == move.srcX && f.y == move.srcY) // для анализа
                    {
                        x = move.dstX;
                        y = move.dstY;

                        p = movedFigure;
                    }

                    if(f.enable)
                    {
                        // Skips an entry whose square no longer holds its own colour. This is how
                        // a piece captured by the tested move drops out while its Field stays in
                        // the list.
                        if((pos[y][x] & side) == side)
                        {
                            p = (byte) (p & 60); // выделяем, чтобы узнать ФИГУРУ

                            switch(p)
                            {
                                case 4: // пешка

                                    i = side == 1 ? y - 1 : y + 1;

                                    // Only the two diagonal cells one row ahead are tested, with
                                    // no table lookup.
                                    if(kingPosition.y == i) if(kingPosition.x == x + 1 || kingPosition.x == x - 1) { b = true; }

                                break;
                                case 8: // конь

                                    // Bit 8 of the centred table marks squares from which a knight
                                    // checks. Bits 4, 2, 1 and 32 below do the same for bishop,
                                    // rook, queen and king.
                                    if((CHECK_FIELDS[y - 2 + jx][x - 2 + jy] & 8) == 8) b = true;

                                break;
                                case 12: // слон

                                    if((CHECK_FIELDS[y - 2 + jx][x - 2 + jy] & 4) == 4)
                                    {
                                        // если между фигурой и королём есть другая фигура, то направление уже не подходит

                                        ix = x > kingPosition.x ? DX_DIRECTION[0] : DX_DIRECTION[1];

                                        iy = y > kingPosition.y ? DY_DIRECTION[0] : DY_DIRECTION[1];


                                        // ходим по диагоналям
                                        i = 1;

                                        // The table bit places the king on this piece's diagonal,
                                        // so stepping toward it over empty cells ends either on
                                        // the king or on the first blocker.
                                        while(pos[y + i * iy][x + i * ix] == 0) // пока не найден объект
                                        {
                                            i++;
                                        }

                                        if(pos[y + i * iy][x + i * ix] == ax + 24 || pos[y + i * iy][x + i * ix] == ax + 32) b = true;
                                    }

                                break;
                                case 16: // ладья
                                case 28: // ходит как ладья

                                    if((CHECK_FIELDS[y - 2 + jx][x - 2 + jy] & 2) == 2)
                                    {
                                        // если между фигурой и королём есть другая фигура, то направление уже не подходит

                                        ix = x == kingPosition.x ? 0  // ходим только по горизонали и вертикали
                                                : (byte) (x > kingPosition.x ? DX_DIRECTION[0] : DX_DIRECTION[1]);

                                        iy = y == kingPosition.y ? 0
                                                : (byte) (y > kingPosition.y ? DY_DIRECTION[0] : DY_DIRECTION[1]);


                                        // ходим по линиям
                                        i = 1;

                                        // A zero step on the aligned axis keeps the walk on the
                                        // rank or file. The bit 2 test is what guarantees the two
                                        // are aligned.
                                        while(pos[y + i * iy][x + i * ix] == 0) // пока не найден объект
                                        {
                                            i++;
                                        }

                                        if(pos[y + i * iy][x + i * ix] == ax + 24 || pos[y + i * iy][x + i * ix] == ax + 32) b = true;
                                    }

                                break;
                                case 20: // ферзь

                                    if((CHECK_FIELDS[y - 2 + jx][x - 2 + jy] & 1) == 1)
                                    {
                                        // если между фигурой и королём есть другая фигура, то направление уже не подходит

                                        ix = x == kingPosition.x ? 0
                                                : (byte) (x > kingPosition.x ? DX_DIRECTION[0] : DX_DIRECTION[1]);

                                        iy = y == kingPosition.y ? 0
                                                : (byte) (y > kingPosition.y ? DY_DIRECTION[0] : DY_DIRECTION[1]);


                                        // ходим по линиям и диагоналям
                                        i = 1;

                                        // The same walk serves both lines and diagonals, with a
                                        // zero step on any aligned axis.
                                        while(pos[y + i * iy][x + i * ix] == 0) // пока не найден объект
                                        {
                                            i++;
                                        }

                                        if(pos[y + i * iy][x + i * ix] == ax + 24 || pos[y + i * iy][x + i * ix] == ax + 32) b = true;
                                    }

                                break;
                                case 24: // король
                                case 32:

                                    if((CHECK_FIELDS[y - 2 + jx][x - 2 + jy] & 32) == 32)
                                    {
                                        // соседнее поле в сторону короля
                                        ix = x == kingPosition.x ? 0
                                                : (byte) (x > kingPosition.x ? DX_DIRECTION[0] : DX_DIRECTION[1]);

                                        iy = y == kingPosition.y ? 0
                                                : (byte) (y > kingPosition.y ? DY_DIRECTION[0] : DY_DIRECTION[1]);

                                        // A king can only give check from an adjacent square, so
                                        // one step toward the defending king is enough.
                                        if(pos[y + iy][x + ix] == ax + 24 || pos[y + iy][x + ix] == ax + 32) b = true;
                                    }

                                break;
                            }

                            // This only leaves the piece loop, and the board restore must still
                            // run after it. Returning from inside the loop would leave the tested
                            // move applied to currentPosition.
                            if(b) break;
                        }
                    }
                }


                // Восстанавливаем
                pos[move.srcY][move.srcX] = ps;
                pos[move.dstY][move.dstX] = pd;

                return b;
            }

        }
